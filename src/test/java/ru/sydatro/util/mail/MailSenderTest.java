/*
 * Runs two GreenMail SMTP servers on different loopback addresses and ports and sends one message
 * through each MailSender. It then checks the subjects, the body parts and a zipped attachment.
 * The SMTP port comes from the mail.smtp.port system property, so it is set before each send and
 * cleared in finally, where both servers are also stopped.
 */
package ru.sydatro.util.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailSenderTest {

    @Test
    public void eachSenderDeliversThroughItsOwnHost() throws Exception {
        // Each server has its own host and port, so a message delivered to the wrong one shows in
        // the counts.
        GreenMail first = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        GreenMail second = new GreenMail(new ServerSetup(3026, "127.0.0.2", "smtp"));
        first.start();
        second.start();
        try {
            System.setProperty("mail.smtp.port", "3025");
            new MailSender("127.0.0.1", null, null, MailSender.createAddresses("to@example.org"), new InternetAddress("from@example.org"))
                .sendMessage("plain", "hello");
            // The second send needs the new port, so the property has to be read at send time, not
            // once for the process.
            System.setProperty("mail.smtp.port", "3026");
            // Two recipients in one comma-separated string; GreenMail keeps one copy per
            // recipient, hence two received messages.
            new MailSender("127.0.0.2", null, null, MailSender.createAddresses("a@example.org, b@example.org"), new InternetAddress("from@example.org"))
                .sendMessage("log", "see attachment", "line 1\nline 2");

            MimeMessage[] got = first.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("plain", got[0].getSubject());
            // Even the plain message arrives as a multipart whose first part is the text.
            assertEquals("hello", ((Multipart) got[0].getContent()).getBodyPart(0).getContent());

            got = second.getReceivedMessages();
            assertEquals(2, got.length);
            Multipart mp = (Multipart) got[0].getContent();
            assertEquals("log", got[0].getSubject());
            assertEquals("see attachment", mp.getBodyPart(0).getContent());
            assertEquals("logLines.zip", mp.getBodyPart(1).getFileName());
            // The attachment part's input stream yields the zip bytes, which ZipInputStream reads
            // entry by entry.
            ZipInputStream zip = new ZipInputStream((InputStream) mp.getBodyPart(1).getInputStream());
            assertEquals("logLines.txt", zip.getNextEntry().getName());
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (int c; (c = zip.read()) != -1;)
                text.write(c);
            // The bytes are decoded as Cp1251 to compare with the original text.
            assertEquals("line 1\nline 2", text.toString("Cp1251"));
        } finally {
            System.clearProperty("mail.smtp.port");
            first.stop();
            second.stop();
        }
    }
}
