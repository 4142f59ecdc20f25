/*
 * Sends one HTML message per call through the SMTP host and port read from MailManager.properties.
 * After the first call, the settings come from PropertyFile's cache.
 */
package com.prilazo.utils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through the SMTP server named in MailManager.properties (smtp.host, smtp.port).
 */
public class MailUtils {
	public static void sendMail(String from, String to, String subject, String content) throws AddressException, MessagingException {
		PropertyFile mailProperties = new PropertyFile("com.prilazo.properties.MailManager");
		Properties smtp = new Properties();
		smtp.put("mail.smtp.host", mailProperties.getString("smtp.host"));
		smtp.put("mail.smtp.port", mailProperties.getString("smtp.port"));

		MimeMessage message = new MimeMessage(Session.getInstance(smtp));
		message.setFrom(new InternetAddress(from));
		// The recipient text may list several comma-separated addresses and is parsed strictly, so
		// a malformed one throws AddressException before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
		message.setSubject(subject);
		// The body is sent as UTF-8 HTML, so plain text must be escaped by the caller.
		message.setContent(content, "text/html; charset=UTF-8");
		Transport.send(message);
	}
}
