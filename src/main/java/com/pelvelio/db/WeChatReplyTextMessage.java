/*
 * Plain holder for a text reply's recipient, sender, time, type, content and flag.
 */
package com.pelvelio.db;

public class WeChatReplyTextMessage{
	public String toUserName;//接收方帐号（收到的OpenID）
	public String fromUserName;// 开发者微信号
	public String createTime;	
	public String messageType;
	public String content;
	public String funcFlag;
}
