package com.pelvelio.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An SMS message waiting in SmSTask.SMSMsgQueue; the code uses it only as that queue's element type.
 */
public class TXMsg {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
