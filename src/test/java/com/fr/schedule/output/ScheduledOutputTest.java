/*
 * Sets up a temporary environment whose resources/config.xml points the mail host at an
 * SmtpListener, then runs a ScheduledOutput parsed from JSON and checks both the HTML file it
 * writes and the mail transcript.
 */
package com.fr.schedule.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.report.web.SmtpListener;

import java.io.File;
import java.io.FileOutputStream;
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
        SmtpListener smtp = new SmtpListener();
        File dir = Files.createTempDirectory("env").toFile();
        new File(dir, "resources").mkdirs();
        FileOutputStream config = new FileOutputStream(new File(dir, "resources/config.xml"));
        // mailHost holds the host and port together, using the port the listener picked.
        config.write(("<ReportServerParameter><EmailManager mailHost=\"127.0.0.1:" + smtp.getPort()
                + "\" fromEmailAddress=\"server@localhost\"/></ReportServerParameter>").getBytes("UTF-8"));
        config.close();
        FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));

        ScheduledOutput output = ScheduledOutput.analyzeJSON(new JSONObject("{\"fileName\":\"../daily\",\"email\":\"boss@localhost\"}"));
        output.output("Daily", "<p>sales</p>");
        // received waits for the SMTP session to end before the transcript is checked, so the
        // listener is closed only afterwards.
        String mail = smtp.received();
        smtp.close();

        File file = new File(dir, "schedule/daily.html");
        assertEquals("<p>sales</p>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Passing the transcript as the assertion message shows the whole session when a check
        // fails.
        assertTrue(mail, mail.contains("RCPT TO:<boss@localhost>"));
        assertTrue(mail, mail.contains("Subject: Daily"));
        assertTrue(mail, mail.contains("<p>sales</p>"));
    }
}
