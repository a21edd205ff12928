package com.fr.schedule.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class ScheduledOutputTest {

    /**
     * Writes the file under schedule/ (base name only) and mails the document through a one-message SMTP
     * listener on the loopback address.
     */
    @Test
    public void writesFileAndSendsMail() throws Exception {
        final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final StringBuffer received = new StringBuffer();
        Thread listener = new Thread() {
            public void run() {
                try {
                    Socket s = smtp.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                    String line = "220 test";
                    boolean data = false;
                    do {
                        received.append(line).append('\n');
                        String reply = data ? (line.equals(".") ? "250 ok" : null) : line.startsWith("DATA") ? "354 go"
                                : line.startsWith("QUIT") ? "221 bye" : line.startsWith("220") ? line : "250 ok";
                        data = data ? !line.equals(".") : line.startsWith("DATA");
                        if (reply != null) {
                            out.write(reply + "\r\n");
                            out.flush();
                        }
                    } while (!line.startsWith("QUIT") && (line = in.readLine()) != null);
                    s.close();
                } catch (Exception e) {
                    received.append(e);
                }
            }
        };
        listener.start();
        File dir = Files.createTempDirectory("env").toFile();
        new File(dir, "resources").mkdirs();
        FileOutputStream config = new FileOutputStream(new File(dir, "resources/config.xml"));
        config.write(("<ReportServerParameter><EmailManager mailHost=\"127.0.0.1:" + smtp.getLocalPort()
                + "\" fromEmailAddress=\"server@localhost\"/></ReportServerParameter>").getBytes("UTF-8"));
        config.close();
        FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));

        ScheduledOutput output = ScheduledOutput.analyzeJSON(new JSONObject("{\"fileName\":\"../daily\",\"email\":\"boss@localhost\"}"));
        output.output("Daily", "<p>sales</p>");
        listener.join(10000);
        smtp.close();

        File file = new File(dir, "schedule/daily.html");
        assertEquals("<p>sales</p>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        String mail = received.toString();
        assertTrue(mail, mail.contains("RCPT TO:<boss@localhost>"));
        assertTrue(mail, mail.contains("Subject: Daily"));
        assertTrue(mail, mail.contains("<p>sales</p>"));
    }
}
