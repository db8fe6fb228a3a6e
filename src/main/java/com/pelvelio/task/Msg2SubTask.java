/*
 * Forwards queued messages to subscribers registered in SubChlObj.pubsubObjMap, looked up by each
 * message's phoneNum. run waits on StartTask.barrier and then wakes every 200 ms, taking at most
 * one message per pass. The loop ends when stop clears flag or when StartTask.exec is null or shut
 * down.
 */
package com.pelvelio.task;

import com.qp.Interface.PubSubInterface;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.log.LogUtil;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Msg2SubTask implements Runnable{

	public volatile boolean flag = true;
	/**
	 * Other threads add to this queue. With one poll per 200 ms pass, at most five messages per
	 * second are forwarded.
	 */
	public ConcurrentLinkedQueue<MsgInfo> msgQueue = new ConcurrentLinkedQueue<MsgInfo>();
	public void run() {
		long start = 0;
		long end = 0;
		try {
			StartTask.barrier.await();
		} catch (InterruptedException e1) {
			LogUtil.error(e1,SKIP_Logger);
		} catch (BrokenBarrierException e1) {
			LogUtil.error(e1,SKIP_Logger);
		}
		
		while(flag){
			try {
				if (StartTask.exec!=null && !StartTask.exec.isShutdown()) {
					Thread.sleep(200L);
				} else {
					break;
				}
			} catch (InterruptedException e) {
				LogUtil.error(e, SKIP_Logger);
			}

			MsgInfo msg = null;
				if (!msgQueue.isEmpty()) {					
					msg = msgQueue.poll();			
					if (msg != null) {
						try {						
							sendMsg(msg,null);
						} catch (Exception e) {
							LogUtil.error(e,SKIP_Logger);
						}
					}			

				}
		}
	}
	/**
	 * If no subscriber is registered under phoneNum, the message is dropped and the debug log
	 * shows msg as null. resent is used only in log text.
	 */
	public void sendMsg(MsgInfo msgInfo,String resent){
		String nick = msgInfo.phoneNum;	
		String msg = null;
		if(nick!=null){
			PubSubInterface pubsubObj = SubChlObj.pubsubObjMap.get(nick);
			if(pubsubObj!=null){
				
				//客户端发送消息
				msg = MsgInfo.getPkgMsg(msgInfo);
				pubsubObj.msg2Self(msg);
			}
			
			LogUtil.debug("Msg2SubTask " + msg + " resent key:"+resent,
					SKIP_Logger);
		}else{
			LogUtil.error("Exception Msg2SubTask nick null "+msgInfo.phoneNum+" resent key:"+resent,
					SKIP_Logger);
		}
	}
	
	public void stop() {
		flag = false;
	}
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

}
