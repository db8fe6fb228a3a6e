package com.pelvelio.db;

/**
 * Plain holder for an incoming text message; numeric values are kept as strings.
 */
public class WeChatTextMessage {
	public String toUserName;//开发者微信号 
	public String fromUserName;//发送方帐号（一个OpenID）
	public String createTime;//消息创建时间 （整型）
	public String messageType;//text
	public String content;//文本消息内容
	public String msgId;//消息id，64位整型

}
