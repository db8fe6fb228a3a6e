package com.pelvelio.tools;

import com.pelvelio.db.TXInfo;
import com.pelvelio.log.LogUtil;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail replies from an e-mail account (TXInfo txNo, password, hostSmtp as host[:port], port 25 by default).
 */
public class MailUtil {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * Sends body as a plain-text mail from account to address to over SMTP, signing in with the
	 * account's number and password; a failure is logged.
	 */
	public static void sendMail(String body, String subject, String to, TXInfo account) {
		try {
			String[] host = account.hostSmtp.split(":");
			Properties p = new Properties();
			p.put("mail.smtp.host", host[0]);
			p.put("mail.smtp.port", host.length > 1 ? host[1] : "25");
			p.put("mail.smtp.auth", "true");
			p.put("mail.smtp.connectiontimeout", "10000");
			p.put("mail.smtp.timeout", "30000");
			MimeMessage m = new MimeMessage(Session.getInstance(p));
			m.setFrom(new InternetAddress(account.txNo));
			m.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			m.setSubject(subject, "UTF-8");
			m.setText(body, "UTF-8");
			Transport.send(m, account.txNo, account.password);
			LogUtil.debug("sendMail " + account.txNo + " -> " + to + " [" + subject + "] " + body, SKIP_Logger);
		} catch (Exception e) {
			LogUtil.error("sendMail failed " + to, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		}
	}
}
