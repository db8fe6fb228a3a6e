/*
 * Holds a two-party chat between nick and peerNick and registers itself under both names in the
 * shared static chattingPeerMap, so either side finds the same session.
 */
package com.pelvelio.db;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSession {
	
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public String nick;
	public String peerNick;
	public long initTime;
	public long inboudTime;
	public long chatBeginTime;	
	public long ringTime;	
	public static ConcurrentHashMap<String, ChatSession> chattingPeerMap = new ConcurrentHashMap<String, ChatSession>();
	
	public StringBuffer chatBuffer;
	
	public ChatSession(String anick, String apeernick) {
		nick = anick;
		peerNick = apeernick;
		initTime = System.currentTimeMillis();	
		
		
		// Both keys map to this one object; a later session for either nick replaces it under that
		// key.
		chattingPeerMap.put(anick, this);
		chattingPeerMap.put(apeernick, this);
		
	}
	
	//初始化聊天记录buffer
	public void initChatBuffer() {
		chatBuffer = new StringBuffer();
	}
	
	public void destorySession() {
	}
	
	public void chat2Peer(String peerNick, String msg) {
	}
	public void chat2Self(String peerNick, String msg) {
	}
	
	public void saveRec(String msg) {
	}
}
