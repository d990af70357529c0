/*
 * Sends an e-mail through authenticated SMTP. The credentials are fixed at construction; the other
 * fields are set through the setters before send is called. send builds a JavaMail session with
 * this object as its authenticator, so getPasswordAuthentication supplies the login. The message
 * has one UTF-8 text part followed by one part per attachment, in the order they were added.
 */
package de.dorravia.bordkasse;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * E-Mail mit Dateianhängen, die über SMTP mit der Anmeldung des Benutzers versendet wird.
 */
public class Mail extends Authenticator {

    private final String user;
    private final String password;
    /**
     * setTo must get a non-null array; an empty one, the default, makes send return false without
     * connecting.
     */
    private String[] to = new String[0];
    private String from;
    private String smtpServer;
    private String smtpPort;
    private String smtpSport;
    private String subject;
    private String body;
    /**
     * File paths, kept in the order they were added; the files are read only when send builds the
     * message.
     */
    private final List<String> attachments = new ArrayList<>();

    public Mail(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * Port for the socket factory; port 465 means SMTP over SSL.
     */
    public void setSmtpSport(String smtpSport) {
        this.smtpSport = smtpSport;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void addAttachment(String filename) {
        attachments.add(filename);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Sends the message with every attachment. Returns false when there is no recipient; SMTP
     * errors are thrown as MessagingException.
     */
    public boolean send() throws MessagingException {
        if (to.length == 0) {
            return false;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpServer);
        props.put("mail.smtp.port", smtpPort);
        props.put("mail.smtp.auth", "true");
        // STARTTLS is enabled for every port. SSL from the first byte is switched on only when the
        // socket port is exactly "465"; with "587", for example, the connection starts plain and
        // may be upgraded.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.socketFactory.port", smtpSport);
        props.put("mail.smtp.ssl.enable", String.valueOf("465".equals(smtpSport)));

        MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
        msg.setFrom(new InternetAddress(from));
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            // A malformed address throws AddressException, a MessagingException, before anything
            // is sent.
            addresses[i] = new InternetAddress(to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addresses);
        // The UTF-8 charset keeps umlauts in the subject readable.
        msg.setSubject(subject, "UTF-8");

        Multipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        multipart.addBodyPart(text);
        for (String filename : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            FileDataSource source = new FileDataSource(filename);
            part.setDataHandler(new DataHandler(source));
            // Only the file's name without its directory becomes the attachment name, e.g. a PDF
            // path inside the files directory shows up as just "ostsee.pdf".
            part.setFileName(source.getName());
            multipart.addBodyPart(part);
        }
        msg.setContent(multipart);
        // Connects with the session's settings, delivers to all recipients in one transfer and
        // closes again; a failure is thrown to the caller.
        Transport.send(msg);
        return true;
    }
}
