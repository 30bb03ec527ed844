package com.selvetec.traker;

import com.sun.mail.smtp.SMTPTransport;

import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public final class MailSender extends Authenticator {
    private int port;
    private String password;
    private Session session;
    private String host;
    private String username;
    
    static {
        Security.addProvider(new HarmonyJsseProvider());
    }
    
    public MailSender(String login, String pass, String mailHost) {
        this.username = login;
        this.password = pass;
        this.host = mailHost;
        this.port = 2525;
        // The host setting may name the port too ("host:port"); 2525 otherwise.
        int colon = mailHost.lastIndexOf(':');
        if (colon > 0) {
            this.host = mailHost.substring(0, colon);
            this.port = Integer.parseInt(mailHost.substring(colon + 1));
        }
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", this.host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", Integer.toString(this.port));
        props.put("mail.debug", "false");
        this.session = Session.getInstance(props, this);
    }
    
    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password);
    }
    
    public final boolean sendMail2(String subject, String body, String sender, String recipients) {
        boolean ok = false;
        try {
            MimeMessage msg = new MimeMessage(this.session);
            DataHandler ds = new DataHandler(new ByteArrayMailSource(this, body.getBytes(), "text/plain"));
            msg.setSender(new InternetAddress(sender));
            msg.setSubject(subject);
            msg.setFrom(new InternetAddress(sender));
            msg.setDataHandler(ds);
            // A comma means a list of recipients
            if (recipients.indexOf(44) > 0) {
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            } else {
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            }
            Transport.send(msg);
            ok = true;
        } catch (Exception e) {
            gps_service.sendLog("Ошибка sendMail: " + e.getMessage(), 0);
        }
        return ok;
    }
    
    public final boolean sendMailWithAttachment(String subject, String body, String sender, String recipients, String attachmentPath) {
        boolean ok = false;
        try {
            MimeMessage msg = new MimeMessage(this.session);
            msg.setFrom(new InternetAddress(sender));
            if (recipients.indexOf(44) > 0) {
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            } else {
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            }
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            MimeBodyPart dataPart = new MimeBodyPart();
            OctetStreamSource fds = new OctetStreamSource(this, attachmentPath);
            dataPart.setDataHandler(new DataHandler(fds));
            dataPart.setFileName(attachmentPath);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            multipart.addBodyPart(dataPart);
            msg.setContent(multipart);
            URLName urlName = new URLName(this.host);
            SMTPTransport t = new SMTPTransport(this.session, urlName);
            try {
                t.connect(this.host, this.port, this.username, this.password);
                t.sendMessage(msg, msg.getAllRecipients());
            } finally {
                t.close();
            }
            ok = true;
        } catch (Exception e) {
            gps_service.sendLog("Ошибка sendMail(вложение): " + e.getMessage(), 0);
        }
        return ok;
    }
}
