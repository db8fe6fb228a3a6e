/*
 * Reads framed messages from one SSC socket, sends a receipt for each frame, and hands the parsed
 * messages in turn to the queues in StartTask.wQueueList. A frame starts with an 8-digit decimal
 * length, and that length counts the characters that follow the prefix. run calls readMsg over and
 * over. Each call returns after at most one frame or after about 2 s. Characters past a frame stay
 * in receiptStr for the next call. After every 11 reads, run pauses for 100 ms, and when it exits
 * it closes the current socket. readMsgTime is a static variant that takes a caller's buffer and
 * timeouts and collects several frames.
 */
package com.pelvelio.task;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevSSCMsg  extends BaseAbs implements Runnable {

	public volatile boolean flag = true;
	/**
	 * Multiplied by 20 in readMsg, this gives a 60 s idle limit. The 2 s overall limit is normally
	 * reached first.
	 */
	private static final long selectTimeOut = 3000L;
	private static final long ATTaskSleepTime = 100L;
	private static final int ATTaskSleepLoopCount = 10;
	
	
	/**
	 * Neither ip nor port is set here. writeAll2 uses them when it reconnects.
	 */
	public RevSSCMsg(Socket socket) throws Exception{
		init(SKIP_Logger);
		this.socket = socket;
		receiptStr = new StringBuffer();
	}
	
	@Override
	public void run() {
		debug("RevSSCMsg run");
		long start = 0;
		long end = 0;
		

		int msgLenTmp = 0;
		String msgSeq = null;

		try {
			// msg from client
			int count = 0;
			debug("RevSSCMsg start port:"+socket.getPort()+" localPort:"+socket.getLocalPort());
			while (flag) {
				if (StartTask.exec != null && !StartTask.exec.isShutdown()) {					
				} else {
					break;
				}				
				// null means no frame completed in time, and the loop simply reads again.
				ArrayList<MsgInfo> msgInfoList = readMsg(socket,true);
				for(int i=0;msgInfoList!=null&&i<msgInfoList.size();i++){
					addQueueMsg(msgInfoList.get(i));
				}
				count++;
				if (count > ATTaskSleepLoopCount) {
					Thread.currentThread().sleep(ATTaskSleepTime);
					count = 0;
				}
				
			}
		} catch (Exception e) {
			error(e);
		} finally {
			try {
				// Closes the socket that is current at exit, which may be one that writeAll2
				// opened.
				socket.close();
			} catch (IOException e) {
				error(e);
			}finally{
				socket = null;
			}
		}
	}
	// 消息以8位长度开头，后跟#；读到一条完整消息或超时后返回
	public ArrayList<MsgInfo> readMsg(Socket socket,boolean ifReceipt)
			throws Exception {
		long lastReadTime = System.currentTimeMillis();
		long beginTime = System.currentTimeMillis();
		String ret = null;
		String nick = null;
		byte[] readByte = new byte[1024 * 4];
		int msgLen = 0;
		int separatorIndex = -1;
		ArrayList<MsgInfo> msgObjList = null;
		InputStream inputStream = socket.getInputStream();

		int readCount = 0;

		long now;
		while (true) {
			now = System.currentTimeMillis();
			if ((now - lastReadTime) > selectTimeOut * 20) {
				break;
			} else if ((now - beginTime) > 2000L) {

				break;
			}

			// 读数据; a frame that the last call left in receiptStr is looked at before reading on
			readCount = 0;
			// If a '#' is already buffered from the previous call, the read is skipped so that
			// frame is parsed without waiting. readCount stays 0, so rev is empty.
			boolean left = ret == null && receiptStr.indexOf("#") >= 0;
			if (!left) {
				readCount = inputStream.read(readByte);
			}
			if (readCount > 0 || left) {
				// 将读到的消息打印到日志界面
				String rev = new String(readByte, 0, readCount);
				debug("msgRevSSC msg:" + rev);
				
				receiptStr.append(rev);
				
				separatorIndex = receiptStr.indexOf("#");
				// '#' follows the 8-digit length and the session id, so it never sits before index 8.
				if (separatorIndex >= 0 && separatorIndex < 8) {
					throw new IOException("invalid SSC message header: " + receiptStr.toString());
				}
				if (ret == null && receiptStr.indexOf("#") >= 0) {									
					// Example: "00000005ab#cd" gives ret "00000005" and msgLen 13, so the frame is
					// those 13 characters. A prefix that is not a number makes parseInt throw,
					// which ends run.
					ret = receiptStr.substring(0, 8);
					msgLen = Integer.parseInt(ret) + 8;
					if (msgLen < 8) {
						throw new IOException("invalid SSC message length: " + ret);
					}
				}
				// Not enough characters for the frame yet. lastReadTime is refreshed, but the 2 s
				// cap from beginTime still applies.
				if(msgLen <= 0 || receiptStr.length() < msgLen){
					lastReadTime = System.currentTimeMillis();
					continue;
				}
				ret = receiptStr.substring(0, msgLen);
				debug("ret:"+ret);
				
				msgObjList = SSCTools.parseSSCMsg(ret);
				if(ifReceipt){
					// The receipt is the first message's sessionId, a '#', and its allMsgLen
					// without leading zeros ("0012" becomes 12). It is prefixed by toSSCLenStr of
					// its length and written back on the same socket.
					String receipt = msgObjList.get(0).sessionId +"#"+Integer.parseInt(msgObjList.get(0).allMsgLen);
					MsgInfo mMsgInfo = new MsgInfo();
					mMsgInfo.msg = SSCTools.toSSCLenStr(receipt.length())+receipt;
					
					LogUtil.debug("msg receipt:" + mMsgInfo.msg, SKIP_Logger);
					writeAll2(mMsgInfo.msg);
				}
				if(msgObjList.size()>0){
				}
				if(ret.indexOf(",")>=0){
				}
				// Removes only this frame; any characters after it wait for the next call.
				receiptStr.delete(0, msgLen);								
				
				nick = null;
				msgLen = 0;
				break;
			}else if (readCount == 0) {
				// A read that returns zero bytes waits 10 ms before trying again.
				Thread.currentThread().sleep(10);
			}  else if (readCount < 0) {
				break;
			}
			

		}
		return msgObjList;
	}	
	
	/**
	 * A null msg returns false unless a write is tried. On a failed write this reconnects to
	 * ip:port and writes once more; a second failure propagates. run then reads from the new
	 * socket.
	 */
	public boolean writeAll2(String msg) throws Exception{
		boolean ret = false;
		if(msg==null){
			return ret;
		}
		try {
			// The stream is cached on first use. A reconnect in the catch replaces both socket and
			// serverOutput.
			if(serverOutput==null){
				serverOutput = socket.getOutputStream();
			}
			serverOutput.write(msg.getBytes());
			serverOutput.flush();
			
		} catch (Exception e) {			
			error(e);
			socket = new Socket(ip,port);
			serverOutput = socket.getOutputStream();
			serverOutput.write(msg.getBytes());
			serverOutput.flush();
		}
		ret = true;
		debug("msgToSSC msg:"+msg);
		return ret;
	}
	
	
	
	
	private OutputStream serverOutput = null;
	
	/**
	 * Collects every complete frame until no frame arrives for selectTimeOut1 ms, or
	 * selectTimeOut2 ms pass overall, or the stream ends. No receipts are sent, and the result is
	 * never null.
	 */
	public static ArrayList<MsgInfo> readMsgTime(long selectTimeOut1,long selectTimeOut2, Socket socket,StringBuffer receiptStr) throws Exception{
		long lastReadTime = System.currentTimeMillis();
		long beginTime = System.currentTimeMillis();
		String ret = null;
		String nick = null;
		byte[] readByte = new byte[1024*4]; 
		int msgLen = 0;
		int separatorIndex = -1;
		ArrayList<MsgInfo> msgObjList = new ArrayList<MsgInfo>();
		
		InputStream inputStream = socket.getInputStream();

		int readCount = 0;
		while(true){
			if((System.currentTimeMillis()-lastReadTime) > selectTimeOut1){
				break;
			}else if((System.currentTimeMillis()-beginTime) > selectTimeOut2){
				break;
			}
			//读数据
			readCount = 0;
			// read can block, so both limits are checked only between reads.
			readCount = inputStream.read(readByte);
			if(readCount > 0){
				// 将读到的消息打印到日志界面
				String rev = new String(readByte,0,readCount); 
				LogUtil.debug("msgRevSSC msg:"+rev,SKIP_Logger);
				receiptStr.append(rev);
				
				separatorIndex = receiptStr.indexOf("#");
				// '#' follows the 8-digit length and the session id, so a '#' before index 8 marks a
				// broken header and the caller's buffer is emptied. Without '#' the header waits for
				// more data.
				if(receiptStr.length()>0&&separatorIndex>=0&&separatorIndex<8){
					LogUtil.error("receiptStr index of # <8 "+receiptStr.toString(),SKIP_Logger);
					receiptStr.setLength(0);
				}
				if (ret == null && receiptStr.indexOf("#") >= 0) {									
					ret = receiptStr.substring(0, 8);
					msgLen = Integer.parseInt(ret) + 8;
					if (msgLen < 8) {
						throw new IOException("invalid SSC message length: " + ret);
					}
				}
				if(msgLen <= 0 || receiptStr.length() < msgLen){
					lastReadTime = System.currentTimeMillis();
					continue;
				}
				ret = receiptStr.substring(0, msgLen);
				
				
				ArrayList<MsgInfo> msgObjList1 = SSCTools.parseSSCMsg(ret);	
				// Expects parseSSCMsg to return at least one message. The first one is always kept
				// and any extras are logged, then added.
				MsgInfo msgInfoTmp = msgObjList1.remove(0);
				msgObjList.add(msgInfoTmp);
				
				if(msgObjList1.size()>0){
					LogUtil.error("readReceiptTime size >1 ",SKIP_Logger);
					for(int i=0;i<msgObjList1.size();i++){
						msgObjList.add(msgObjList1.get(i));
					}
				}
				if(ret.indexOf(",")>=0){
				}
				
				
				
				receiptStr.delete(0, msgLen);
				nick = null;
				
				
				msgLen = 0;
				// Clearing ret lets the next header be parsed in this same call, whereas readMsg
				// stops after one frame.
				ret = null;
				
				lastReadTime = System.currentTimeMillis();
			}else if(readCount==0){
				Thread.currentThread().sleep(ATTaskSleepTime/2);
			}else if(readCount<0)break;
		}
		
		
		
		return msgObjList;
    }
	
	/**
	 * Cycles over the positions of StartTask.wQueueList. A null queue at the current slot drops the message and leaves the
	 * position unchanged.
	 */
	public void addQueueMsg(MsgInfo msgInfo){
		// Example: with 3 queues and position 2, the message goes to queue 2 and the position
		// becomes 0.
		int queuePos = StartTask.nowWQueuePos.get();
		
		ConcurrentLinkedQueue queueTmp		 = StartTask.wQueueList.get(queuePos);
		LogUtil.debug("addQueueMsg queueTmp:"+queueTmp+" pos:"+queuePos, SKIP_Logger);
		if(queueTmp!=null){								
			queueTmp.add(msgInfo);
			queuePos++;
			if(queuePos>=StartTask.wQueueList.size()){
				queuePos=0;
			}
			StartTask.nowWQueuePos.set(queuePos);
		}				
	
	}
	

	public static ConcurrentHashMap<String,MsgInfo> SSCMsgReceipt = new ConcurrentHashMap<String,MsgInfo>(); 	
	public Socket socket = null;
	/**
	 * One buffer per connection. It holds partial frames, and frames read past the current one,
	 * between readMsg calls.
	 */
	public StringBuffer receiptStr = null;	
	public static Logger SKIP_Logger   = LoggerFactory.getLogger("AT");
	public String ip = "192.168.0.30";
	public int port;
}
