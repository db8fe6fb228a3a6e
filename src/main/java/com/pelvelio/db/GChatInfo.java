/*
 * Buffers group chat messages as SQL statements and writes them to the ZDesk database in batches.
 * Each addMsg call queues three statements (insert the message, update the group's last chat time,
 * update the sender's last read time) and then calls toDB. toDB flushes when more than 100
 * statements are queued, or when any are queued and more than 5 seconds have passed since the last
 * flush.
 */
package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GChatInfo {
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public static final SimpleDateFormat formatx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public long times;
	public long timeToDB;
	public String gId;
	public ArrayList<String> msgList = new ArrayList<String>();
	public GChatInfo(String g) {
		this.gId = g;
		timeToDB = System.currentTimeMillis();
	}
	
	public void addMsg(String msg, long times, String sender) {		
		java.sql.Timestamp ts = new java.sql.Timestamp(times);
		String msgTimeStr = null;
		try {
			msgTimeStr = formatx.format(ts);
		} catch (Exception e) {
			msgTimeStr = "0000-00-00 00:00:00";
		}		
		
		
		String sql2 = "insert into GroupChatMsg(groupId,sender,msgTime,msg) " +
				"values('"+escapeSql(gId)+"','"+escapeSql(sender)+"','"+msgTimeStr+"', '"+escapeSql(msg)+"')";
		msgList.add(sql2);	
		
		
		String SQL = "update GroupInfo SET lastChatTime='"+msgTimeStr+"' where id='"+escapeSql(gId) + "'";		
		msgList.add(SQL);
		LogUtil.debug("sql:"+SQL, SKIP_Logger);
		
		String SQL2 = "UPDATE GroupUserList SET lastReadTime='"+msgTimeStr+"' WHERE groupId='"+escapeSql(gId)+"' AND cardUrlPeer='"+escapeSql(sender)+"'";
		LogUtil.debug("sql:"+SQL2, SKIP_Logger);
		msgList.add(SQL2);
		this.times = times;
		
		
		toDB();
	}
	
	// escapes a value for use inside a single-quoted SQL literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes so the two steps do not interfere; O'Neil becomes
		// O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public synchronized void toDB() {
		// Example: 3 statements queued with the last flush 6000 ms ago run now; 3 queued 2000 ms
		// ago wait for a later toDB call.
		if (msgList.size() > 100 
				|| (msgList.size() > 0 && (System.currentTimeMillis()-timeToDB) > 5000)) {
			LogUtil.debug("toDB "+gId, SKIP_Logger);
			for (int i = 0; i < msgList.size(); i++) {
				LogUtil.debug("toDB sql:"+msgList.get(i), SKIP_Logger);
			}
			DAOTools.execBatchS(msgList, "ZDesk");
			msgList.clear();
			timeToDB = System.currentTimeMillis();
		}
	}
}
