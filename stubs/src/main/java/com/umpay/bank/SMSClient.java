/*
 * Stand-in for the UMPay CMPP 2.0 SMS gateway client (com.umpay.bank.SMSClient): only the members
 * task/SmSTask and db/TXInfo call. It keeps its settings and prints what it would send.
 */
package com.umpay.bank;

import com.umpay.bank.smsclient.handler.ICustomerBankHandler;
import com.umpay.bank.smsclient.handler.ICustomerBankSendHandler;

public class SMSClient {

	private String ip;
	private int port;
	private int contentLength;
	private String splitMode;
	private ICustomerBankHandler recHandler;
	private ICustomerBankSendHandler sendHandler;

	private SMSClient(String ip, int port, ICustomerBankHandler recHandler) {
		this.ip = ip;
		this.port = port;
		this.recHandler = recHandler;
	}

	public static SMSClient getInstance(String ip, int port, String user, String password, String protocol, int x,
			ICustomerBankHandler recHandler) {
		return new SMSClient(ip, port, recHandler);
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setSplitMode(String splitMode) {
		this.splitMode = splitMode;
	}

	public void setSendBankHandler(ICustomerBankSendHandler sendHandler) {
		this.sendHandler = sendHandler;
	}

	public void send(String mobile, String text) {
		System.out.println("SMSClient stand-in " + ip + ":" + port + " send to " + mobile + ": " + text);
	}
}
