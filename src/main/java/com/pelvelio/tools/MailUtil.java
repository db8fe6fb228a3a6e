package com.pelvelio.tools;

import com.pelvelio.db.TXInfo;
import com.pelvelio.log.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail replies from an e-mail account (TXInfo txNo, password, hostSmtp).
 */
public class MailUtil {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public static void sendMail(String body, String subject, String to, TXInfo account) {
		// IM channels: a later issue
		LogUtil.debug("sendMail not sent to " + to + " from " + (account == null ? null : account.txNo) + " [" + subject
				+ "] " + body, SKIP_Logger);
	}
}
