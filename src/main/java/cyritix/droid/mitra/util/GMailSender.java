package cyritix.droid.mitra.util;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP with login. By default it sends through the Gmail account given in
 * R.string.user and R.string.pass; the system properties "mitra.smtp.host" and "mitra.smtp.port"
 * point it at another server.
 */
public class GMailSender extends Authenticator {

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", System.getProperty("mitra.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("mitra.smtp.port", "587"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");

        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Sends a plain text mail to the comma separated recipients.
     */
    public void sendMail(String subject, String body, String sender, String recipients,
                         String from) throws Exception {
        MimeMessage message = createMessage(subject, sender, recipients, from);
        message.setText(body);
        Transport.send(message);
    }

    /**
     * Sends the text with the file attached under its own name.
     */
    public void sendMail(String subject, String body, String sender, String recipients,
                         File file, String from) throws Exception {
        MimeMessage message = createMessage(subject, sender, recipients, from);

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(body);
        MimeBodyPart filePart = new MimeBodyPart();
        filePart.attachFile(file);

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(textPart);
        multipart.addBodyPart(filePart);
        message.setContent(multipart);
        Transport.send(message);
    }

    /**
     * A message from the sender address, shown with the from name when there is one.
     */
    private MimeMessage createMessage(String subject, String sender, String recipients,
                                      String from) throws Exception {
        MimeMessage message = new MimeMessage(session);
        if (from == null || from.isEmpty()) {
            message.setFrom(new InternetAddress(sender));
        } else {
            message.setFrom(new InternetAddress(sender, from));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        return message;
    }
}
