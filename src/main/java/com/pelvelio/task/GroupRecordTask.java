/*
 * Collects chat messages from a concurrent queue into per-group GChatInfo records and periodically
 * persists them. Producers add RecordMsg items to recordQ; run drains the queue through
 * parseRecord, sleeps 3.5 s, then calls toDB on every record in chlMsgMap, repeating until stop
 * clears flag.
 */
package com.pelvelio.task;

import com.pelvelio.db.GChatInfo;
import com.pelvelio.db.RecordMsg;
import com.pelvelio.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupRecordTask implements Runnable{
	public ConcurrentLinkedQueue<RecordMsg> recordQ= new ConcurrentLinkedQueue<RecordMsg>();
	/**
	 * Keyed by the message's nickTo, one GChatInfo per group; an entry is created on the group's
	 * first message and stays across flushes unless clearKeyMsg removes it.
	 */
	public HashMap<String,GChatInfo> chlMsgMap=new HashMap<String,GChatInfo>();
	public final SimpleDateFormat formatx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public final SimpleDateFormat formatx2 = new SimpleDateFormat("yyyyMMddHHmmss");
	public final SimpleDateFormat formatD = new SimpleDateFormat("yyyyMMdd");
	public static boolean isFileDebug=true;
	public volatile boolean flag = true;

	public void run()
	{
		while(flag){
		    RecordMsg m=null;
			while(!recordQ.isEmpty()){
				try {
					m=recordQ.remove();
					LogUtil.debug("GroupRecordTask remove "+m.msgBody,SKIP_Logger);
					parseRecord(m);
				} catch (Exception e)	{
					LogUtil.error(e,SKIP_Logger);
				}
			}
			try {
				// An interrupt is only logged; the loop keeps running until flag is false.
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				LogUtil.error(e,SKIP_Logger);
			}
			for (Map.Entry<String, GChatInfo> e : chlMsgMap.entrySet()) {
				GChatInfo tmp=e.getValue();
				tmp.toDB();
			}
		}
	}

	public void stop() {
		this.flag = false;
	}
		
	public boolean parseRecord(RecordMsg msg) {
		if(isFileDebug) LogUtil.debug("parseRecord "+msg.msgBody+" nickFrom:"+msg.nickFrom+" nickTo:"+msg.nickTo,SKIP_Logger);
		// Returns true in every case; messages without a sender or a body are dropped before any
		// group record is created.
		if (msg.nickFrom==null || msg.msgBody==null)
			return true;
		GChatInfo record=null;
		String groupId=msg.nickTo;
		if (chlMsgMap.containsKey(groupId)){
			record=chlMsgMap.get(groupId);
		}
		else{
			record=new GChatInfo(msg.nickTo);
			chlMsgMap.put(groupId, record);
		}
		// An empty body still creates the group entry above but adds nothing to it.
		if (msg.msgBody==null || msg.msgBody.length()<=0) 
			;//无内容时不记录
		else{
			record.addMsg(msg.msgBody,msg.msgTime,msg.nickFrom);
		}
		return true;
	}
	
	private void clearKeyMsg(String nick){
		if (chlMsgMap.containsKey(nick))
			chlMsgMap.remove(nick);
		LogUtil.debug("clearKeyMsg "+nick,SKIP_Logger);
	}

	public static void main(String[] args){
	}
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("WXSDK");
}
