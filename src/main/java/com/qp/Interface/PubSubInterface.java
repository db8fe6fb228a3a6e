/*
 * Declares the contract for a push or chat connection (server and real nicks, an agent flag, a
 * type code, self-messages, start, reset and stop) and three websocket type strings.
 */
package com.qp.Interface;

public interface PubSubInterface {

	public static final String WEBSOCKET_TYPE_SERV_CHAT = "servChat";
	public static final String WEBSOCKET_TYPE_CLIENT_CHAT = "clientChat";
	public static final String WEBSOCKET_TYPE_RECORD = "record";

	public void setServNick(String sName);

	public String getServNick();

	public int getType();

	public void resetCon();

	public void msg2Self(String msg);

	public String getRealNick();

	public boolean isNickAgent();

	public boolean startConn();

	public void cleanAndStop();
}
