/*
 * Runs a minimal SMTP server on its own thread: the constructor binds a loopback socket and starts
 * the thread, which accepts one connection, answers each command and records every line it
 * receives. Tests read getPort to point a mail client at it, call received to wait for the session
 * and collect the transcript, and then close it.
 */
package com.fr.report.web;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: an SMTP listener on the loopback address that takes one message and keeps every line it was sent.
 */
public class SmtpListener extends Thread {
    private final ServerSocket socket;
    private final StringBuffer received = new StringBuffer();

    public SmtpListener() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back; a backlog of 1 suits
        // the single expected client.
        socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * What the client sent, once the session has ended (or 10 s have passed).
     */
    public String received() throws InterruptedException {
        // join returns once run ends, which happens when the client closes the connection, or
        // after 10 s with whatever has arrived so far.
        join(10000);
        return received.toString();
    }

    public void close() throws Exception {
        socket.close();
    }

    public void run() {
        try {
            Socket s = socket.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.print("220 test\r\n");
            out.flush();
            boolean data = false;
            String line;
            while ((line = in.readLine()) != null) {
                received.append(line).append('\n');
                if (data) {
                    // Inside DATA, lines get no reply until the lone "." that ends the message,
                    // which is answered with 250.
                    data = !".".equals(line);
                    if (!data) {
                        out.print("250 queued\r\n");
                    }
                } else if (line.startsWith("DATA")) {
                    data = true;
                    out.print("354 go on\r\n");
                } else {
                    out.print(line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                }
                out.flush();
            }
            s.close();
        } catch (Exception e) {
            // An error, including accept failing once the socket is closed, is appended to the
            // transcript so that a failing assertion shows it.
            received.append(e);
        }
    }
}
