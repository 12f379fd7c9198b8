/*
 * Runs off the main thread as an AsyncTask. doInBackground builds an SMTP session, composes a
 * UTF-8 message to the support address and sends it, returning nothing to the caller.
 */
package ru.fendabex.KapukiKanuki.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Отправка отчёта об ошибке на почту поддержки (SMTP: kapuki.smtp.host, kapuki.smtp.port)
 */
public class SendReport extends AsyncTask<Void, Void, Void> {
    private static final String SUPPORT_EMAIL = "support@developer.example";

    private final String subject;
    private final String body;

    public SendReport(Context context, String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        // Set system properties replace the built-in host and port, so reports can go to another
        // server without a rebuild; the port otherwise falls back to 25.
        props.put("mail.smtp.host", System.getProperty("kapuki.smtp.host", "smtp.developer.example"));
        props.put("mail.smtp.port", System.getProperty("kapuki.smtp.port", "25"));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            // The same address is both the sender and the recipient.
            message.setFrom(new InternetAddress(SUPPORT_EMAIL));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(SUPPORT_EMAIL));
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            Transport.send(message);
        } catch (MessagingException e) {
            Log.e("SendReport", "report not sent", e);
        }
        return null;
    }
}
