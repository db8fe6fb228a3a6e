/*
 * Handles unacknowledged messages kept in receiptsMap. After StartTask.barrier, the map is scanned
 * about every 10 s. Entries whose retime is at least 20 s old are sent again to the subscriber
 * registered under callerNum. Entries containing ",1,3," that are at least 25 s old are reported
 * through SSCTools as ring failures and removed. The loop ends on stop, or when StartTask.exec is
 * null or shut down.
 */
package com.pelvelio.task;

import com.qp.Interface.PubSubInterface;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.log.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgReceiptsTask implements Runnable{
	
	/**
	 * Other code adds entries; here they are only removed on the ring-failure path. retime is not
	 * updated here, so an entry older than 20 s is sent again on every scan.
	 */
	public static ConcurrentHashMap<String,MsgInfo> receiptsMap = new ConcurrentHashMap<String,MsgInfo>();
	
	public volatile boolean flag = true;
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
		
		int buildCount = 0;
		while(flag){
			try {
				buildCount++;
				// The counter resets after 101 passes, so this debug heartbeat appears about every
				// 1010 s, roughly 17 minutes.
				if(buildCount>100){
					LogUtil.debug("MsgReceiptsTask run",SKIP_Logger);
					buildCount=0;
				}
				if (StartTask.exec!=null && !StartTask.exec.isShutdown()) {
				} else {
					break;
				}
				
				Iterator<Map.Entry<String, MsgInfo>> it = receiptsMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, MsgInfo> entry = it.next();
					MsgInfo msgInfoTmp = entry.getValue();
					try {
						// Example with scans 10 s apart: an entry with the marker is resent when
						// it is 22 s old. On the next scan, at 32 s, it is reported and removed.
						if ((System.currentTimeMillis() - msgInfoTmp.retime) >= 20*1000L) {
							String nick = msgInfoTmp.callerNum;
							if(nick!=null){
								if (msgInfoTmp.msg.indexOf(",1,3,") != -1
										&& (System.currentTimeMillis() - msgInfoTmp.retime) >= 25*1000L) {
									SSCTools.sendSSCRingFailed(msgInfoTmp);
									SSCTools.sendAgentRingFailed(nick, "{\"nf\":\""+msgInfoTmp.calledNum+"\",\"nt\":\""+nick+"\", \"msg\":\"RINGFAIL\"}");
									// ConcurrentHashMap iterators support remove. The continue
									// skips the resend for that entry.
									it.remove();
									continue;
								}
								
								PubSubInterface pubsubObj = SubChlObj.pubsubObjMap.get(nick);
								if (pubsubObj != null) {
									// 客户端发送消息
									pubsubObj.msg2Self(MsgInfo.getPkgMsg(msgInfoTmp));
								}
								
								
									
							}							
						}

					} catch (Exception e) {
						LogUtil.error("Exception MsgReceiptsTask "+msgInfoTmp.msg, SKIP_Logger);
						LogUtil.error(e, SKIP_Logger);
					}					
				}
				
				
				// The sleep is inside the try, so an interrupt is logged and the next scan starts
				// at once instead of stopping the loop.
				Thread.sleep(10 * 1000L);
			} catch (InterruptedException e) {
				LogUtil.error(e, SKIP_Logger);
			}

			
		}
	}

	public void sendMsg(MsgInfo msgInfo,String resent){
		String nick = msgInfo.phoneNum;	
		String msg = null;
		if(nick!=null){
			PubSubInterface pubsubObj = SubChlObj.pubsubObjMap.get(nick);
			if(pubsubObj!=null){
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
