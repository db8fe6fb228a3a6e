/*
 * Stand-in for the UMPay SMS gateway client's incoming-SMS message (called members only).
 */
package com.umpay.ice.kernel.sms.message;

public class UmDeliver {

	private String srcTerminalId;
	private byte[] msgContent;

	public UmDeliver(String srcTerminalId, byte[] msgContent) {
		this.srcTerminalId = srcTerminalId;
		this.msgContent = msgContent;
	}

	public String getSrcTerminalId() {
		return srcTerminalId;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}
}
