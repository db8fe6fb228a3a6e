/*
 * Stand-in for the UMPay CMPP 2.0 SMS gateway client (com.umpay.bank.SMSClient): only the members
 * task/SmSTask and db/TXInfo call. It listens on the gateway address it is given (stubs.LinePort):
 * a line "<mobile> <text>" typed there arrives as an incoming SMS at the receive handler, and every
 * SMS sent is printed there and on standard output as "SMS to <mobile>: <text>" (in parts of
 * contentLength characters in "Split" mode).
 */
package com.umpay.bank;

import com.umpay.bank.smsclient.handler.ICustomerBankHandler;
import com.umpay.bank.smsclient.handler.ICustomerBankSendHandler;
import com.umpay.ice.kernel.sms.message.UmDeliver;

import stubs.LinePort;

public class SMSClient {

	private int contentLength;
	private String splitMode;
	private ICustomerBankSendHandler sendHandler;
	private final LinePort port;

	private SMSClient(String ip, int port, final ICustomerBankHandler recHandler) {
		this.port = new LinePort("SMS gateway", ip, port, new LinePort.Listener() {
			public void line(String line) {
				int i = line.indexOf(' ');
				String text = i < 0 ? "" : line.substring(i + 1);
				recHandler.handleDeliverRequest(new UmDeliver(i < 0 ? line : line.substring(0, i), text.getBytes()));
			}
		});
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
		int n = "Split".equals(splitMode) && contentLength > 0 ? contentLength : Math.max(1, text.length());
		for (int i = 0; i == 0 || i < text.length(); i += n) {
			port.print("SMS to " + mobile + ": " + text.substring(i, Math.min(text.length(), i + n)));
		}
	}
}
