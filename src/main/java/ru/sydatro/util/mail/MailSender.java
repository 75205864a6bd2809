/*
 * Sends plain-text email, optionally with a text attachment packed as a ZIP, through SMTP with a
 * fixed recipient list and sender. The constructor builds a JavaMail Session from the system
 * properties plus the given host. If mail.smtp.auth is true it adds an authenticator holding the
 * given credentials. Each sendMessage call builds a fresh multipart MimeMessage on that session
 * and sends it with Transport.send. A static initializer runs once per class load, before any
 * instance exists. It changes MimeUtility's default Java charset from Cp1251 to koi8-r when Cp1251
 * is the current default.
 */
package ru.sydatro.util.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import ru.sydatro.UnexpectedNestedException;

public class MailSender
{
    public static Address[] createAddresses(String addresses) throws AddressException
    {
      List addrs = new ArrayList();
      for(StringTokenizer st = new StringTokenizer(addresses, ","); st.hasMoreTokens(); addrs.add(new InternetAddress(st.nextToken().trim()))) ;
      return (Address[])addrs.toArray(new InternetAddress[addrs.size()]);
    }

    public MailSender(String host, final String smtpUser, final String smtpPassword, Address[] recipientAddresses, Address mailSenderAddress)
    {
        // The system properties act as defaults, so mail.smtp.auth and any other mail.* settings
        // can come from the JVM, while the host set here overrides a system value for this session
        // only.
        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.host", host);
        String authProp = props.getProperty("mail.smtp.auth");
        // Each MailSender has a session of its own, with its own host and authenticator.
        if("true".equalsIgnoreCase(authProp))
            session = Session.getInstance(props,
              new Authenticator()
              {
                // JavaMail calls this when the server asks for a login; it returns the credentials
                // captured by the constructor.
                public PasswordAuthentication getPasswordAuthentication()
                {
                  return new PasswordAuthentication(smtpUser, smtpPassword);
                }
              });
        else
            session = Session.getInstance(props);
        addresses = recipientAddresses;
        this.mailSenderAddress = mailSenderAddress;
    }

    public void sendMessage(String subject, String mess) throws  Exception
    {
      // Each call builds a new message and sends it synchronously; delivery failures surface as
      // exceptions thrown by Transport.send.
      MimeMessage msg = new MimeMessage(session);
      msg.setRecipients(Message.RecipientType.TO, addresses);
      msg.setFrom(mailSenderAddress);
      msg.setSubject(subject);

      Multipart mp = new MimeMultipart();
      MimeBodyPart textPart = new MimeBodyPart();
      textPart.setText(mess);
      mp.addBodyPart(textPart);
      msg.setContent(mp);
      msg.setSentDate(new Date());
      Transport.send(msg);
    }

    public void sendMessage(String subject, String messHeader, String attach) throws  Exception
    {
      MimeMessage msg = new MimeMessage(session);
      msg.setRecipients(Message.RecipientType.TO, addresses);
      msg.setFrom(mailSenderAddress);
      msg.setSubject(subject);

      Multipart mp = new MimeMultipart();
      MimeBodyPart textPart = new MimeBodyPart();
      textPart.setText(messHeader);
      mp.addBodyPart(textPart);
      MimeBodyPart binPart = new MimeBodyPart();
      String attachName = "logLines.zip";
      // The ZIP is built entirely in memory; the constructor argument is only the starting buffer
      // size, and the buffer grows as needed.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(0x1f830);
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.setLevel(9);
      zos.putNextEntry(new ZipEntry("logLines.txt"));
      // The text is written to the single entry logLines.txt in the Cp1251 encoding. Closing the
      // PrintStream also closes the ZipOutputStream, which finishes the archive. That must happen
      // before toByteArray, or the bytes would be an incomplete ZIP.
      PrintStream ps = new PrintStream(zos, false, "Cp1251");
      ps.print(attach);
      ps.flush();
      ps.close();
      zos.close();
      baos.close();
      // The part's bytes are served from the finished array, typed as application/octet-stream and
      // named logLines.zip.
      binPart.setDataHandler(new DataHandler(new ByteArrayDataSource(baos.toByteArray(), attachName)));
      binPart.setFileName(attachName);
      mp.addBodyPart(binPart);
      msg.setContent(mp);
      msg.setSentDate(new Date());
      Transport.send(msg);
    }

    public String toString()
    {
      return "MailSender: props=" + session.getProperties() + ", addresses=" + Arrays.asList(addresses) + ", rplMailSenderAddress=" + mailSenderAddress;
    }

    /**
     * Uses reflection to overwrite MimeUtility's private static defaultJavaCharset. It does so
     * only when that field currently reads Cp1251, and otherwise does nothing.
     */
    private static void hackEncodingCp1251()
    {
      if(!MimeUtility.getDefaultJavaCharset().equals("Cp1251"))
        return;
      try
      {
        Class c = javax.mail.internet.MimeUtility.class;
        Field f = c.getDeclaredField("defaultJavaCharset");
        f.setAccessible(true);
        // The receiver argument is ignored for a static field, so passing the Class object has no
        // effect on which value is changed.
        f.set(c, "koi8-r");
      }
      catch(Exception ex)
      {
        // This runs inside the static initializer, so the exception makes class initialization
        // fail, and MailSender cannot then be loaded.
        throw new UnexpectedNestedException(MailSender.class, "error in hackEncodingCp1251()", ex);
      }
    }

    static 
    {
      hackEncodingCp1251();
    }

    private final Session session;
    private final Address[] addresses;
    private final Address mailSenderAddress;

    /**
     * Read-only data source over a byte array. Each getInputStream call returns a new stream
     * starting at byte zero, so the content can be read more than once. Any attempt to write
     * throws UnsupportedOperationException.
     */
    private static class ByteArrayDataSource implements DataSource
    {
      public String getContentType()
      {
        return "application/octet-stream";
      }
      public InputStream getInputStream()
      {
        return new ByteArrayInputStream(arr);
      }
      public String getName()
      {
        return fileName;
      }
      public OutputStream getOutputStream()
      {
        throw new UnsupportedOperationException();
      }

      public ByteArrayDataSource(byte arr[], String fileName)
      {
        this.arr = arr;
        this.fileName = fileName;
      }
      
      private final byte[] arr;
      private final String fileName;
    }
}
