/*
 * Runs a supervisor loop that every two seconds checks two pub endpoints through openfireProcess.
 * It then decides, from configured addresses and a database stamp, whether this host should start
 * the AT services or take them over from TTIP, and it starts the record and group-record channels
 * once. start() reads ports from ConfInfo.confMapDBConf, submits the listener, the SSC sender and
 * the other worker tasks to the shared fixed pool, and waits on a CyclicBarrier for them. Static
 * init() must run before run() or start(), because it creates the shared lists and maps they fill.
 * On takeover the code writes an ATSwitch row, swaps TTIP and TTIPRoute in memory and sends SSC
 * the new address; sentSSCATIpChangeCallBack writes the addresses back to the database and clears
 * the row.
 */
package com.pelvelio.task;

import com.qp.tools.ATU;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.db.TTQueue;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.abs.MemCacheAbs;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.TXTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartTask extends BaseAbs implements Runnable {
	
	/**
	 * Each pass gets the endpoint status, may start AT as primary or as a takeover, loads the
	 * coline seed once, starts record and group channels once, then sleeps 2 s. Any exception from
	 * a pass is logged and the loop goes on while flag stays true.
	 */
	@Override
	public void run() {
		long startTime=System.currentTimeMillis();
		long endTime=0;
		
		int printAtTime=0;
		while (flag) {
			try {
				// openfireProcess returns "allClose", "needReConAT" or "noNeedReConAT" and may
				// change nowOpenfireIp, which the channel objects created later in this pass
				// connect to.
				String openfireStatu=openfireProcess();
				// debugCount cycles through 0..41 (see the end of the loop), so logs guarded by
				// debugCount>debugCountMax are written on one pass in 42.
				if(debugCount>debugCountMax){
				LogUtil.debug("openfireProcess status "+openfireStatu+" "+ConfInfo.confMapDBConf.get("nowOpenfireIp")+" "+ConfInfo.confMapDBConf.get("TTIPRoute"), SKIP_Logger);
				}
				// On allClose the pass ends here, skipping the 2-second sleep and the debugCount
				// update below.
				if(openfireStatu.equals("allClose")){
					LogUtil.debug("!!!Exxception openfireStatu allClose wait", SKIP_Logger);
					continue;
				}else if(ConfInfo.confMapDBConf.get("TTIP")!=null && ConfInfo.confMapDBConf.get("TTIP").length()>0  && ATU.isSelfIpMatch(ConfInfo.confMapDBConf.get("TTIP"))){//需要启动AT
					if(!isATSwitch()){
						if(!initSucess){
							start();
							sentSSCATIpChange();
						}else{
							if(openfireStatu.equals("needReConAT")){
							}
						}
					}
					
				}
				// Takeover path: this host is TTIPRoute, AT has not started here, and the
				// keep-alive at the current TTIP failed on both tries. The stamp is written before
				// the swap, so it holds this host's address, which after updateATConfInfoAll
				// equals TTIP; endATSwitchStamp later deletes only a row matching TTIP.
				if( !initSucess && ATU.isSelfIpMatch(ConfInfo.confMapDBConf.get("TTIPRoute")) && !isATConnect()){
					if(!isATSwitch()){
						LogUtil.debug(" !isATSwitch !isATConnect ", SKIP_Logger);
						updateATSwitchStamp();
						updateATConfInfoAll();
						// After the swap TTIP names this host, so ServerTask binds to this host's
						// address and the SSC message carries it. If start() fails here, this host
						// no longer matches TTIPRoute, so the retry comes through the primary
						// path.
						start();
						sentSSCATIpChange();
					}
				}
				// Set only after loadMaxColineNo returns; if it throws, for example on a missing
				// seed or step, the outer catch logs it and the load is tried again next pass.
				if(!hasLoadColineNo){
					loadMaxColineNo();
					hasLoadColineNo=true;
				}
				if(debugCount>debugCountMax)
					LogUtil.debug("hasRecordStart:"+hasRecordStart+" "+ConfInfo.confMapDBConf.containsKey("recordServCount"), SKIP_Logger);
				// Runs until at least one record channel has started, so a host whose address
				// matches no recordip<i> scans again on every pass. recordServCount and
				// recordTaskCount must both parse, or the pass ends in the outer catch.
				if(!hasRecordStart && ConfInfo.confMapDBConf.containsKey("recordServCount")){
					
					int createRFCount=Integer.parseInt(ConfInfo.confMapDBConf.get("recordServCount"));
					FileTask task = null ;
					Thread t = null ;
					SubChlObj chlObj = null ;
					int recordChlCount = Integer.parseInt(ConfInfo.confMapDBConf.get("recordTaskCount"));
					if(debugCount>debugCountMax)
					LogUtil.debug(""+createRFCount+" record info 1 "+recordChlCount, SKIP_Logger);
					for(int i = 0; i < createRFCount; i++){
						String tmpRecordIP=ConfInfo.confMapDBConf.get("recordip"+i);
						if(debugCount>debugCountMax)
						LogUtil.debug(""+tmpRecordIP+" record info 2 "+ATU.isSelfIpMatch(tmpRecordIP), SKIP_Logger);
						// Only record addresses that belong to this host get channels;
						// getIPEndNessArr must give at least four parts because the channel name
						// uses parts 2 and 3.
						if( tmpRecordIP!=null && ATU.isSelfIpMatch(tmpRecordIP) ){
							recordIP=tmpRecordIP;
							String[] ipParts=ATU.getIPEndNessArr(recordIP);
							if(ipParts==null || ipParts.length<4){
								continue;
							}
							
							for(int j = 0; j < recordChlCount; j ++){
								task = new FileTask();
			                    // Example: with parts 2 and 3 being "3" and "7" and j=1, the name
			                    // is "record371".
			                    String chlName = "record"+ipParts[2]+""+ipParts[3]+""+j;
			                    chlObj = new SubChlObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), chlName, chlName, "127.0.0.1", "record", false);
								chlObj.recordQ=task.recordQ;//保存在list里面的chlObj与新建连接的之间是映射，使用recordQ去获得它 
			                    // The writer thread is started and the name recorded in fTaskMap,
			                    // recordChlMap and recordChlList before startConn connects the
			                    // channel.
			                    t=new Thread(task,chlName+"");
			                    t.start();
			                    fTaskMap.put(chlName, task);
			                    recordChlMap.put(chlName, chlObj);
			                    recordChlList.add(chlName);
			                    chlObj.startConn();
			                    LogUtil.debug("start record chl "+chlName, SKIP_Logger);
			                    hasRecordStart=true;
							}
						}
					}
				}
				// A missing or non-numeric gRecServCount leaves the count at 0, which skips the
				// group block without setting hasGroupStart, so it is checked again next pass.
				String tmpStringGroupR=ConfInfo.confMapDBConf.get("gRecServCount");
				int gRecServCount = 0 ;
				try{
					gRecServCount = Integer.parseInt(tmpStringGroupR);
				}catch(Exception e){}
				// Unlike the record block, hasGroupStart is set after one scan whether or not any
				// gRecip<i> matched, so group channels are attempted once per process once the
				// count is positive.
				if(!hasGroupStart && gRecServCount>0 ){
					for(int i = 0; i < gRecServCount; i++){
						
						String tmpRecordIP=ConfInfo.confMapDBConf.get("gRecip"+i);
						GroupRecordTask task =null;
						Thread t =null ;
						// An index with no gRecip<i> key is logged and skipped; later indexes are
						// still tried.
						if(!ConfInfo.confMapDBConf.containsKey("gRecip"+i)){
							LogUtil.error("Exception group record ip not content gRecip"+i, SKIP_Logger);
							continue;
						}
						LogUtil.debug("gRecip"+i+" rec group "+tmpRecordIP, SKIP_Logger);
						if( tmpRecordIP!=null && ATU.isSelfIpMatch(tmpRecordIP) ){
							String[] ipParts=ATU.getIPEndNessArr(tmpRecordIP);
							if(ipParts==null || ipParts.length<4){
								continue;
							}
							String ttRThreadStr = ConfInfo.confMapDBConf.get("gRecTaskCount");
							int ttRThread=0;
							try{
								ttRThread = Integer.parseInt(ttRThreadStr);
							}catch(Exception e){}
							// A missing or non-numeric gRecTaskCount leaves zero threads for that
							// address.
							for(int j=0;j<ttRThread;j++){
								String chlName="grechl"+ipParts[2]+""+ipParts[3]+""+j;
								// Group channels connect to the record address itself rather than
								// nowOpenfireIp, and their tasks are not kept in fTaskMap or
								// recordChlMap.
								SubChlObj chlObj =new SubChlObj(tmpRecordIP, chlName, chlName, "127.0.0.1", "record", false);
								task=new GroupRecordTask();
								chlObj.recordQ=task.recordQ;
			                    t=new Thread(task,chlName+"");
			                    t.start();
			                    chlObj.startConn();
			                    LogUtil.debug("start record chl "+chlName, SKIP_Logger);
			                    // Group channels also set hasRecordStart, which stops the record
			                    // block from scanning on later passes.
			                    hasRecordStart=true;
							}
						}
					}

                    LogUtil.debug("start group main task ", SKIP_Logger);
					hasGroupStart=true;
				}
				endTime=System.currentTimeMillis();
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					LogUtil.error("exception in SyncRecordThread run", SKIP_Logger);
					LogUtil.error(e, SKIP_Logger);
				}
				// Status is logged after 10000 passes; with the 2-second sleep that is no more
				// often than about every 5.5 hours.
				if ((++printAtTime) >= 10000 ) {
					LogUtil.info("StartTask check thread TTIP:"+ConfInfo.confMapDBConf.get("TTIP")+" initSucess:"+initSucess+" is self TTIPRoute "+ATU.isSelfIpMatch(ConfInfo.confMapDBConf.get("TTIPRoute")),SKIP_Logger);
					ATU.printSelfIpIpInfo();
					printAtTime = 0;
				}
				// Compared before the increment, so values 0..41 are seen; at 41 this pass's
				// guarded logs fire and the counter then resets to 0.
				if(debugCount++ >debugCountMax) {
					debugCount=0;
				} 
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}

	}

	/**
	 * Calls the inherited init with the AT logger; this is not the static init() below, which must
	 * still be called before run().
	 */
	public StartTask() { 
		this.init(SKIP_Logger);
		this.myIP = "NoInit";
	}
    
    /**
     * Created by static init() and prepared there with buildTT.
     */
    public static MemCacheAbs mClient = null;
    public boolean flag = true;
    boolean hasLoadColineNo=false;
    public boolean hasRecordStart=false;
    public boolean hasGroupStart=false;
    public String recordIP=null;
    public SendSSCMsg sendSSC=null;//send ref queue /变量定义区
    /**
     * Created by init(); the record block fills these so a FileTask or record channel can be found
     * by its channel name.
     */
    public static ArrayList<String> recordChlList=null;
	public static HashMap<String, FileTask> fTaskMap =null;
	public static HashMap<String, SubChlObj> recordChlMap =null;
	public static ArrayList<String> smackList=null;
	public static SubDogTask subDogTaskOne=null;
	public static ArrayList<ConcurrentLinkedQueue<MsgInfo>> wQueueList = null;//生产者从这里push数据给消费者队列用
	public static AtomicInteger nowWQueuePos = null ;
	public static int nowRMemPos = 0;
	private ServerSocket serverSocket;
	private ServerTask st;
    public String ip;//变量定义区
    public String ttIp;//变量定义区
	public int port;
	public int servPort;
	public int ttPort;
	/**
	 * A new barrier is created on each start() call; ServerTask awaits whichever one is current
	 * when it has bound its socket.
	 */
	public static CyclicBarrier barrier;//变量定义区
	/**
	 * Sized from ttMaxThread during class initialization, so that key must be present and numeric
	 * before StartTask is first used, or class loading fails.
	 */
	public static final ExecutorService exec = Executors
    		.newFixedThreadPool(Integer.parseInt(ConfInfo.confMapDBConf.get("ttMaxThread")));//变量定义区
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");//变量定义区
	public String myIP;//变量定义区
	public static String SSCIP;//变量定义区
	public static String SSCPort;//变量定义区
	/**
	 * Set only by start(): true once every required key has parsed, false if any parse failed;
	 * run() reads it to decide whether to call start().
	 */
	public boolean initSucess=false;

	/**
	 * Parses the config keys first; if any is missing or non-numeric, initSucess stays false and
	 * nothing is submitted, so run() tries again on a later pass. Otherwise it launches the tasks
	 * on exec and blocks up to 30 s on the barrier.
	 */
	public void start() {
		try {
			LogUtil.debug(" AT start "+ConfInfo.confMapDBConf.get("TTIP")+" "+ConfInfo.confMapDBConf.get("nowOpenfireIp"), SKIP_Logger);
			this.ip = ConfInfo.confMapDBConf.get("SSCIP");
			this.port = Integer.parseInt(ConfInfo.confMapDBConf.get("SSCPort"));
			this.ttIp = ConfInfo.confMapDBConf.get("TTIP");
			this.servPort = Integer.parseInt(ConfInfo.confMapDBConf.get("ATPort"));
			this.ttPort = Integer.parseInt(ConfInfo.confMapDBConf.get("TTPort"));
			int ttRThread=Integer.parseInt(ConfInfo.confMapDBConf.get("ttRThread"));
			// Appends gqc0 .. gqc(n-1) to the shared smackList; with ttRThread 3 that is gqc0,
			// gqc1 and gqc2.
			for(int i=0;i<ttRThread;i++){
				smackList.add("gqc"+i);
			}
			initSucess=true;
			debug("initSucess:"+initSucess+" ttPort:"+ttPort+" ATPort:"+servPort+" smackList size:"+smackList.size()+" coline NO seed:"+ATUtility.colineNOSeed.get());
		} catch (Exception e) {
			LogUtil.error("start AT thread failed ", SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			initSucess=false;
		}
		if(!initSucess){
			return;
		}

		
		Msg2SubTask m2s = null;
		// start() waits at the await below until 6 + ttWThread parties reach this barrier; this
		// thread and ServerTask, once its socket is bound, are two of them. If fewer tasks
		// await within 30 seconds, or the pool has too few threads to run them all at once, the
		// barrier breaks and start() goes on.
		barrier = new CyclicBarrier(6 + Integer.parseInt(ConfInfo.confMapDBConf.get("ttWThread")));
		// The listener is submitted first: it binds TTIP:ATPort, then waits on the barrier as one
		// of its parties.
		st = new ServerTask();
		exec.submit(st);

		warn("Started SSC IM rev Thread on:" + this.servPort);
		sendSSC = null;
		//初始化发送给ref的队列
		try{
			// If SendSSCMsg cannot be built, the error is logged, TXTools.sscMsgQueueRef keeps its
			// earlier value and startup goes on; otherwise the sender's msgQueue is published
			// there.
			sendSSC = new SendSSCMsg(this.ip, this.port);
			
			TXTools.sscMsgQueueRef = sendSSC.msgQueue;
			exec.submit(sendSSC);
			
		}catch(Exception e){
			error(e);
		}
		// sscSubChl<i> channels are opened against nowOpenfireIp; one whose startConn returns
		// false is marked status 3, and this method keeps no reference to any of them.
		int sscSubCount=Integer.parseInt(ConfInfo.confMapDBConf.get("sscSubCount"));
		SubChlObj obChlObj = null;
		for(int i=0;i<sscSubCount;i++){
			String chlName="sscSubChl"+i;
			obChlObj=new SubChlObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), chlName, chlName, "127.0.0.1", "servChat", false);
			if(!obChlObj.startConn()){
				obChlObj.status=3;
			}
		}
		
		CleanTXDBTask cleanDB = new CleanTXDBTask();
		exec.submit(cleanDB);
		exec.submit(new SmSTask());
		SubChlObj fObj = null;
		// SubDogTask is built here but submitted only after pubsubObjMap holds every gqc channel;
		// the loop is capped by both the list size and ttRThread.
		subDogTaskOne=new SubDogTask();
		for(int i=0;i<smackList.size() && i<Integer.parseInt(ConfInfo.confMapDBConf.get("ttRThread"));i++){
			String smackName=smackList.get(i);
			fObj=new SubChlObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), smackName, smackName, "127.0.0.1", "servChat", false);
			if(!fObj.startConn()){
				fObj.status=3;
			}
			SubChlObj.pubsubObjMap.put(smackName, fObj);
		}
		exec.submit(subDogTaskOne);
		debug("SubDogTask init end");
		ConcurrentLinkedQueue<MsgInfo> mQ = null;
		// One Msg2SubTask per ttWThread; each task's msgQueue is appended to wQueueList in
		// submission order, so index i holds the queue of the i-th task.
		for(int i=0; i < Integer.parseInt(ConfInfo.confMapDBConf.get("ttWThread"));i++){
			m2s = new Msg2SubTask();
			wQueueList.add(m2s.msgQueue);
			exec.submit(m2s);
		}
        try {
			// Interruption, a broken barrier and the 30-second timeout are only logged, so start()
			// always goes on to return normally.
			barrier.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			error(e);
		} catch (BrokenBarrierException e) {
			error(e);
		} catch (TimeoutException e) {
			error(e);
		}
		warn("start end"+this.servPort);
	}


	/**
	 * Clearing st.flag alone would leave ServerTask blocked in accept; closing the socket makes
	 * accept throw, which ends the task through its catch and finally. Does nothing once
	 * ServerTask has exited, since it nulls serverSocket on the way out.
	 */
	public void stop() {
		if (this.serverSocket != null) {
			warn("Stopping  SSC IM rev Thread");
			try {
				st.flag=false;
				this.serverSocket.close();
			} catch (IOException e) {
				error(e);
			}
		}
	}

	/**
	 * Picks the starting coline number from the 50 newest sessions: the first value whose
	 * remainder by step equals the seed, plus 50; failing that, the largest value moved to this
	 * seed's slot, plus 50; failing that, 500000 plus the seed. receiptsSeed starts at the same
	 * value.
	 */
	public void loadMaxColineNo() {
		// A missing or non-numeric seed or step throws out of this method before any query runs.
		ATUtility.zdeskSeed=Integer.parseInt(ConfInfo.pBase.getProperty("seed"));
		ATUtility.step=Integer.parseInt(ConfInfo.pBase.getProperty("step"));
		String aColineNo=null;
		String sql = "SELECT colineNo,id  FROM VT_ChatSession ORDER BY generateTime DESC ,inboundTime DESC  LIMIT 50";
		Object[][] params=null;
		ArrayList list = DAOTools.execSelectS(sql,"z3000_ext");
		LogUtil.debug(sql+" "+list.size(), SKIP_Logger);
	    String colineNo = null;
	    boolean hasFindSeed=false;
	    long maxColineNo=-1;
		for (int i = 0; i < list.size(); i++) {
			Object[] os = (Object[]) list.get(i);
		    if (os[0] != null) {
		    	colineNo = String.valueOf(os[0]);
		        if ((colineNo == null) || (colineNo.length() == 0))
		        	continue;
		        long rowColineNo=0;
		        try{
		        	if(aColineNo==null && colineNo!=null && colineNo.length()>0 && !colineNo.equals("null")){
		        		aColineNo=colineNo;
		        	}
		        	// Rows that do not parse as a long are skipped by the empty catch; a step of 0
		        	// makes the remainder throw for every row, so no row matches.
		        	rowColineNo=Long.parseLong(colineNo);
		        	maxColineNo=(rowColineNo>maxColineNo)?rowColineNo:maxColineNo;
		        	// Example: step 10, seed 3, rows 1234 then 1233: 1234 leaves 4, 1233 leaves 3,
		        	// so the search stops at 1233 and the seed becomes 1283.
		        	if(rowColineNo%ATUtility.step==ATUtility.zdeskSeed){
			    		hasFindSeed=true;
		        		break;
		        	}
		        }catch(Exception ex){
		        	
		        }
		    }
		}
	    if(!hasFindSeed){
	    	if(maxColineNo>0){
		    	LogUtil.debug("loadMaxColineNo load max co "+maxColineNo+" "+ATUtility.zdeskSeed, SKIP_Logger);
	        	// Rounds up to the next multiple of 10, not of step, then adds the seed. Example:
	        	// max 1234, seed 3 gives 1234+10-4+3 = 1243 and a seed of 1293; max 1230 also
	        	// gives 1243.
	        	long nextColineNo=maxColineNo+10-maxColineNo%10+ATUtility.zdeskSeed;
	        	if(nextColineNo>0){
	        		ATUtility.colineNOSeed =new  AtomicLong(nextColineNo+50);
	        	}else{
		        	ATUtility.colineNOSeed =new  AtomicLong(500000+ATUtility.zdeskSeed);
	        	}
	    	}else{
	        	ATUtility.colineNOSeed =new  AtomicLong(500000+ATUtility.zdeskSeed);
	    	}
	    }else{
	    	// colineNo still holds the matched row here, because the loop broke right after
	    	// reading it.
	    	if(colineNo!=null && colineNo.length()>0){
	    		LogUtil.debug("loadMaxColineNo colineNo:"+colineNo, SKIP_Logger);
	    		long num = 1;
	            try {
	              num = Long.parseLong(colineNo);
	              ATUtility.colineNOSeed =new  AtomicLong(num+50);
	            } catch (Exception e) {
		        	ATUtility.colineNOSeed =new  AtomicLong(500000+ATUtility.zdeskSeed);
	            }
	    	}else{
	        	ATUtility.colineNOSeed =new  AtomicLong(500000+ATUtility.zdeskSeed);
	    	}
	    }
    	ATUtility.receiptsSeed =new  AtomicLong(ATUtility.colineNOSeed.get());//回执号必须是和他的会话号一样
    	LogUtil.debug("loadMaxColineNo:"+ATUtility.colineNOSeed.get(), SKIP_Logger);
	}
	
	/**
	 * Variant that orders by id: takes the first non-empty colineNo of the 50 highest ids.
	 * Example: 1234 with SERV_POS "2" becomes 1234+6+2 = 1242 and the seed 1292, while 1240 skips
	 * the rounding and gives 1290. With no row the seed is left unchanged; a parse failure gives
	 * 500000.
	 */
	public void loadMaxColineNoBak() {
		String sql = "SELECT colineNo FROM VT_ChatSession WHERE colineNo!='null' ORDER BY id DESC LIMIT 50 ";
		Object[][] params=null;
		ArrayList list = DAOTools.execSelectS(sql,"z3000_ext");
		LogUtil.debug(sql+" "+list.size(), SKIP_Logger);
		
	    String colineNo = null;
		for (int i = 0; i < list.size(); i++) {
	    	Object[] os = (Object[])list.get(i);
		    if (os[0] != null) {
		    	colineNo = String.valueOf(os[0]);
		        if ((colineNo != null) && (colineNo.length() != 0))
		        	break;
		    }
		}

	    if (colineNo != null && colineNo.length() > 0) {
	    	LogUtil.debug("loadMaxColineNo colineNo:"+colineNo, SKIP_Logger);
	    	long num = 1;
            try {
              num = Long.parseLong(colineNo);
              if (num % 10L > 0L) {
            	num += 10L - num % 10L + Long.parseLong(ATUtility.SERV_POS);  
              }
              ATUtility.colineNOSeed =new  AtomicLong(num+50);
            } catch (Exception e) {
	        	ATUtility.colineNOSeed =new  AtomicLong(500000);
            }
	    }
	}
	public static boolean isZDeskConnect(String ttip){//至少连接2次AT才可以用这个参数,否则误报很多连接断了
	  	  String htmlRe =null;
	  	  // Same two-try check as isATConnect, but against the given address and the ZDesk path on
	  	  // port 8111; true as soon as a reply contains "alive".
	  	  String urlKa="http://"+ttip+":8111/ZDesk/ZDesk/XmlDBAction.do";
	  	  String dataKa="action=ATKeepAlive&";
	  	  try{
	  		  htmlRe=TXTools.httpConReq(urlKa, TTQueue.TX_METHOD.POST.name(), dataKa, "UTF-8", 10*1000, 10*1000, null);
	  		  if(debugCount>debugCountMax)
	  		  LogUtil.debug("atKeepAlive :"+htmlRe, SKIP_Logger);
	  		  if (htmlRe!= null && htmlRe.indexOf("alive")!=-1) {
	  			  return true;
	  	      }
	  	  }catch(Exception e){
	  	    LogUtil.error(e, SKIP_Logger);
	  	  }
	  	  try{
	  		  htmlRe=TXTools.httpConReq(urlKa, TTQueue.TX_METHOD.POST.name(), dataKa, "UTF-8", 10*1000, 10*1000, null);
	  		  if (htmlRe!= null && htmlRe.indexOf("alive")!=-1) {
	  			  return true;
	  	      }
	  	  }catch(Exception e){
	  	    LogUtil.error(e, SKIP_Logger);
	  	  }
	  	LogUtil.debug("isATConnect 2 times false", SKIP_Logger);
	  	  
	      return false;
	}
	public static boolean isATConnect(){//至少连接2次AT才可以用这个参数,否则误报很多连接断了
	  	  String htmlRe =null;
	  	  // Reads TTIP at call time; run() calls this before updateATConfInfoAll, so it probes the
	  	  // host a takeover would replace. Each try passes 10*1000 for both timeout arguments, and
	  	  // a thrown error counts as a failed try.
	  	  String urlKa="http://"+ConfInfo.confMapDBConf.get("TTIP")+":8111/AT/ZIMComm?";
	  	  String dataKa="action=ATKeepAlive&";
	  	  try{
	  		  htmlRe=TXTools.httpConReq(urlKa, TTQueue.TX_METHOD.POST.name(), dataKa, "UTF-8", 10*1000, 10*1000, null);
	  		  if(debugCount>debugCountMax)
	  		  LogUtil.debug("atKeepAlive :"+htmlRe, SKIP_Logger);
	  		  if (htmlRe!= null && htmlRe.indexOf("alive")!=-1) {
	  			  return true;
	  	      }
	  	  }catch(Exception e){
	  	    LogUtil.error(e, SKIP_Logger);
	  	  }
	  	  try{
	  		  htmlRe=TXTools.httpConReq(urlKa, TTQueue.TX_METHOD.POST.name(), dataKa, "UTF-8", 10*1000, 10*1000, null);
	  		  if (htmlRe!= null && htmlRe.indexOf("alive")!=-1) {
	  			  return true;
	  	      }
	  	  }catch(Exception e){
	  	    LogUtil.error(e, SKIP_Logger);
	  	  }
	  	LogUtil.debug("isATConnect 2 times false", SKIP_Logger);
	  	  
	      return false;
	}

	/**
	 * Returns true when any ATSwitch row is under 200 seconds old by its generateTime. An empty
	 * age string stops the scan, an unparsable one is logged and skipped, and a query error gives
	 * false.
	 */
	public static boolean isATSwitch(){
	  	  String sql="";
	  	  Object[][] params=null;
	  	  boolean isATSwi =false;
	  	  String os1=null;
	  	  ArrayList list=null;
	      try{
	            sql="SELECT peizhiItemValue,(UNIX_TIMESTAMP(NOW())-UNIX_TIMESTAMP(generateTime)) AS sec FROM DataItemAllocation WHERE bItem='system' and peizhiItem='ATSwitch' ";
	    	    list=DAOTools.execSelectS(sql,"ZDesk");
	    	    for(int i=0;i<list.size();i++){
			        Object[] os=(Object[])list.get(i);
			        if(os[1]!=null){
			        	os1=String.valueOf(os[1]);
			        	if(os1.length()==0){
			        		break;
			        	}else {
							try{
								int sec = Integer.parseInt(os1);
								if(sec<200){
									return true;
								}
							}catch(Exception e){
								LogUtil.error(e, SKIP_Logger);
							}
						}
			        }
			      }
	      }catch(Exception e){
	        LogUtil.error(e, SKIP_Logger);
	      }
	      return isATSwi;
	}

	/**
	 * Two separate batches, delete then insert, replace any ATSwitch row with one holding
	 * TTIPRoute as it stands before updateATConfInfoAll swaps it, which is the address of the host
	 * taking over.
	 */
	public static void updateATSwitchStamp() {
		  try{
		    ArrayList list=new ArrayList();
		    String sql="delete FROM DataItemAllocation WHERE bItem='system' and peizhiItem='ATSwitch' ";
		    LogUtil.debug(sql, SKIP_Logger);
		    list.add(sql);
		    DAOTools.execBatchS(list, "ZDesk");
		    list.clear();
		    sql="insert into DataItemAllocation (bItem,peizhiItem,peizhiItemValue,productionId) values('system','ATSwitch','"+ConfInfo.confMapDBConf.get("TTIPRoute")+"','')";
		    list.add(sql);
		    DAOTools.execBatchS(list, "ZDesk");
		  }catch(Exception e){
		    LogUtil.error(e, SKIP_Logger);
		  }
		}
	/**
	 * Deletes the ATSwitch stamp only when a row's value equals the current in-memory TTIP; after
	 * a takeover swap, that is the value updateATSwitchStamp wrote.
	 */
	public static void endATSwitchStamp() {
		  try{
		    ArrayList list=new ArrayList();
		    Object[][] params=null;
		    String sql="select peizhiItemValue from DataItemAllocation  WHERE bItem='system' and peizhiItem='ATSwitch'";
		    ArrayList laList=DAOTools.execSelectS(sql, "ZDesk");
		    for(int i=0;i<laList.size();i++){
			        Object[] os=(Object[])laList.get(i);
			        if(os[0]!=null){
			        	String oldTTip=String.valueOf(os[0]);
			        	if(oldTTip.equals(ConfInfo.confMapDBConf.get("TTIP"))){
			        		sql="delete FROM DataItemAllocation WHERE bItem='system' and peizhiItem='ATSwitch' ";
						    list.add(sql);
						    DAOTools.execBatchS(list, "ZDesk");
						    LogUtil.info("endATSwitchStamp finish "+System.currentTimeMillis(), SKIP_Logger);
			        	}
			        }
		      }
		  }catch(Exception e){
		    LogUtil.error(e, SKIP_Logger);
		  }
		}

	/**
	 * Writes the in-memory TTIP to the TTIP and msgServiceIP items and TTIPRoute to the TTIPRoute
	 * item in one batch, so the database matches the swap made by updateATConfInfoAll.
	 */
	public static void updateDataItemATIP() {
		  try{
		    ArrayList list=new ArrayList();
		    String sql="UPDATE DataItemAllocation SET peizhiItemValue='"+ConfInfo.confMapDBConf.get("TTIP")+"' WHERE peizhiItem='TTIP'";
		    LogUtil.debug(sql, SKIP_Logger);
		    list.add(sql);
		    sql="UPDATE DataItemAllocation SET peizhiItemValue='"+ConfInfo.confMapDBConf.get("TTIPRoute")+"' WHERE peizhiItem='TTIPRoute'";
		    list.add(sql);
		    sql="UPDATE DataItemAllocation SET peizhiItemValue='"+ConfInfo.confMapDBConf.get("TTIP")+"' WHERE peizhiItem='msgServiceIP'";
		    list.add(sql);
		    
		    DAOTools.execBatchS(list, "ZDesk");
		  }catch(Exception e){
		    LogUtil.error(e, SKIP_Logger);
		  }
		}
	
	/**
	 * oldTTIP is read first so the swap keeps both values. Example: TTIP A and TTIPRoute B become
	 * TTIP B, TTIPRoute A and msgServiceIP B.
	 */
	public static void updateATConfInfoAll(){
		  LogUtil.debug("updateATConfInfoAll begin", SKIP_Logger);
		  String oldTTIP=ConfInfo.confMapDBConf.get("TTIP");
		  ConfInfo.confMapDBConf.put("TTIP", ConfInfo.confMapDBConf.get("TTIPRoute"));
		  ConfInfo.confMapDBConf.put("TTIPRoute", oldTTIP);
		  ConfInfo.confMapDBConf.put("msgServiceIP", ConfInfo.confMapDBConf.get("TTIP"));
	}
	/**
	 * Queues a comma-separated message for SSC whose fifth field is the current TTIP, so it must
	 * be sent after any swap to carry the new address.
	 */
	public static void sentSSCATIpChange(){
		  LogUtil.debug("sentSSCATIpChange begin "+System.currentTimeMillis(), SKIP_Logger);
		  String strXML=",,0,16,"+ConfInfo.confMapDBConf.get("TTIP")+",";
		  SSCTools.ToSSCMsgQ(strXML);
	}
	/**
	 * Writes the in-memory addresses to the database, then removes the ATSwitch stamp if it holds
	 * the current TTIP.
	 */
	public static void sentSSCATIpChangeCallBack(){
		  LogUtil.debug("sentSSCATIpChangeCallBack begin "+System.currentTimeMillis(), SKIP_Logger);
		  updateDataItemATIP();
		  endATSwitchStamp();
		  
	}
	  public static boolean isTTConnect(){
		  return false;
	  }

	  /**
	   * Shared by run() and the static probes; run() advances and resets it in a 42-pass cycle.
	   */
	  public static int debugCount =0;
	  public static int debugCountMax=40;

	  /**
	   * Probes the pub endpoint at openfire_dbip, then the one at openfire_route, up to twice
	   * each; a reply that is null or contains "published_messages" counts as up. A down endpoint
	   * gets an openfire1Down or openfire2Down row, and an up one has its row deleted.
	   * nowOpenfireIp is kept on an up endpoint, preferring openfire_dbip; any change gives
	   * "needReConAT", and both down gives "allClose". An exception returns the status reached so
	   * far.
	   */
	  public static String openfireProcess(){
		  String status="noNeedReConAT";
		try{
		  int openfire1Down=0;
		  int openfire2Down=0;
		  ArrayList list=new ArrayList();
		  // A missing openfire_dbip becomes the text "null" through String.valueOf.
		  String dbip = String.valueOf(ConfInfo.proerties.get("openfire_dbip"));
		  String dbroute = ConfInfo.proerties.getProperty("openfire_route");
		  String pubOpenfire=null;
		  String htmlRe=null;
		  // The timestamp query parameter gives each probe a different URL.
		  pubOpenfire= "http://" + dbip + "/pub?id=ATServChl&_" + System.currentTimeMillis();
		  htmlRe=TXTools.httpConReq(pubOpenfire, TTQueue.TX_METHOD.POST.name(), "at_check_push_dbip1", "UTF-8", 10*1000, 10*1000, null);
		  if(debugCount>debugCountMax)
		  LogUtil.debug("openfireAlive 1 :"+htmlRe, SKIP_Logger);
		  if (htmlRe== null || htmlRe.indexOf("published_messages")!=-1) {
	      }else{
			  htmlRe=TXTools.httpConReq(pubOpenfire, TTQueue.TX_METHOD.POST.name(), "at_check_push_dbip2", "UTF-8", 10*1000, 10*1000, null);
			  if(debugCount>debugCountMax)
			  LogUtil.debug("openfireAlive 2 :"+htmlRe, SKIP_Logger);
			  if (htmlRe== null || htmlRe.indexOf("published_messages")!=-1) {
		      }else{
			      if(debugCount>debugCountMax)
				  LogUtil.debug("DEL 'openfire1Down'", SKIP_Logger);
				  list.add("DELETE FROM DataItemAllocation WHERE bItem='system' AND peizhiItem='openfire1Down'");
				  DAOTools.execBatchS(list, "ZDesk");
				  list.clear();

				  list.add("insert into DataItemAllocation (bItem,peizhiItem,peizhiItemValue,productionId) values('system','openfire1Down','"+ConfInfo.proerties.get("openfire_dbip")+"','')");
				  DAOTools.execBatchS(list, "ZDesk");
				  
				  // nowOpenfireIp is dropped only when it names the endpoint just found down, so
				  // the blocks below can choose another one.
				  if(ConfInfo.confMapDBConf.containsKey("nowOpenfireIp") && String.valueOf(ConfInfo.confMapDBConf.get("nowOpenfireIp")).equals(dbip)){
					  ConfInfo.confMapDBConf.remove("nowOpenfireIp");
					  status="needReConAT";
				  }
				  openfire1Down=1;
			  }
	      }
		  
		  if(openfire1Down==0){
			  list.clear();
			  list.add("DELETE FROM DataItemAllocation WHERE bItem='system' AND peizhiItem='openfire1Down'");
			  DAOTools.execBatchS(list, "ZDesk");
			  if(debugCount>debugCountMax)
			  LogUtil.debug("sql:DELETE FROM DataItemAllocation WHERE bItem='system' AND peizhiItem='openfire1Down'", SKIP_Logger);
		    
			  // With openfire_dbip up and no current endpoint, openfire_dbip is chosen; because
			  // this block runs first, it wins when both endpoints are up.
			  if(!ConfInfo.confMapDBConf.containsKey("nowOpenfireIp")){
				  ConfInfo.confMapDBConf.put("nowOpenfireIp", dbip);
				  status="needReConAT";
			  }
		  }
		  // With no openfire_route configured, the route probes are skipped and openfire2Down
		  // stays 0.
		  if(dbroute!=null && dbroute.length()>0){
			  pubOpenfire= "http://" + dbroute + "/pub?id=ATServChl&_" + System.currentTimeMillis();
			  htmlRe=TXTools.httpConReq(pubOpenfire, TTQueue.TX_METHOD.POST.name(), "at_check_push_route1", "UTF-8", 10*1000, 10*1000, null);
			  if (htmlRe== null || htmlRe.indexOf("published_messages")!=-1) {
		      }else{
				  htmlRe=TXTools.httpConReq(pubOpenfire, TTQueue.TX_METHOD.POST.name(), "at_check_push_route2", "UTF-8", 10*1000, 10*1000, null);
				  if (htmlRe== null || htmlRe.indexOf("published_messages")!=-1) {
			      }else{
				      list.clear();
					  if(debugCount>debugCountMax)
					  LogUtil.debug("DEL openfire2Down", SKIP_Logger);
				      list.add("DELETE FROM DataItemAllocation WHERE bItem='system' AND peizhiItem='openfire2Down'");
					  DAOTools.execBatchS(list, "ZDesk");
					  list.clear();

					  list.add("insert into DataItemAllocation (bItem,peizhiItem,peizhiItemValue,productionId) values('system','openfire2Down','"+ConfInfo.proerties.get("openfire_route")+"','')");
					  DAOTools.execBatchS(list, "ZDesk");
					  
					  if(ConfInfo.confMapDBConf.containsKey("nowOpenfireIp") && String.valueOf(ConfInfo.confMapDBConf.get("nowOpenfireIp")).equals(dbroute)){
						  ConfInfo.confMapDBConf.remove("nowOpenfireIp");
						  status="needReConAT";
					  }
					  openfire2Down=1;
				  }
		      }
		  }
		  
		  if(openfire2Down==0){
			  list.clear();
		      list.add("DELETE FROM DataItemAllocation WHERE bItem='system' AND peizhiItem='openfire2Down'");
			  DAOTools.execBatchS(list, "ZDesk");
			  if(!ConfInfo.confMapDBConf.containsKey("nowOpenfireIp")){
				  ConfInfo.confMapDBConf.put("nowOpenfireIp", dbroute);
				  status="needReConAT";
			  }
		  }
		  
		  
		  // Example: openfire_dbip down, route up, nowOpenfireIp was openfire_dbip: the first
		  // block removes it, the route block sets it to openfire_route, and this block keeps it,
		  // so the status is needReConAT.
		  if(openfire2Down!=0 || openfire1Down!=0 || !ConfInfo.confMapDBConf.containsKey("nowOpenfireIp")){
			  if(openfire2Down!=0 && openfire1Down!=0){
				  status="allClose";
			  }else if(openfire2Down!=0){
				  if(!ConfInfo.confMapDBConf.containsKey("nowOpenfireIp") || !String.valueOf(ConfInfo.confMapDBConf.get("nowOpenfireIp")).equals(dbip)){
					  ConfInfo.confMapDBConf.put("nowOpenfireIp", dbip);
					  status="needReConAT";
				  }
			  }else if(openfire1Down!=0 ){
				  if(!ConfInfo.confMapDBConf.containsKey("nowOpenfireIp") || !String.valueOf(ConfInfo.confMapDBConf.get("nowOpenfireIp")).equals(dbroute)){
					  ConfInfo.confMapDBConf.put("nowOpenfireIp", dbroute);
					  status="needReConAT";
				  }
			  }
		  }
		  
		}catch(Exception e){
		  LogUtil.error(e, SKIP_Logger);
		}
		return status;
	  
	}
	/**
	 * Must run before run() or start(): it creates the shared lists and maps and resets
	 * nowWQueuePos and nowRMemPos, so calling it again replaces everything earlier starts
	 * registered. A failure in buildTT is logged and mClient stays set.
	 */
	public static void init() {
		wQueueList =new ArrayList<ConcurrentLinkedQueue<MsgInfo>>();
		smackList=new ArrayList<String>() ;
		recordChlMap = new HashMap<String, SubChlObj>();
		fTaskMap =new HashMap<String, FileTask>();//存放每个文件写任务，方便从chlName找到对应FileTask
		recordChlList = new ArrayList<String>();
        nowWQueuePos = new AtomicInteger(0);
        nowRMemPos = 0;
        mClient = new TTClientXmemcache(null);
    	try{
			mClient.buildTT("");
    	}catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}
	  
	public static void reConnectAT(){
		  
	}
	public static void reConnectTT(){
		
	}
	public static void reConnectOpenfire(){
		
	}
	/**
	 * Accepts connections on TTIP:ATPort and hands each one to a RevSSCMsg on exec, keeping one
	 * handler active at a time.
	 */
	private class ServerTask implements Runnable {

		/**
		 * Cleared by stop(); checked once per accepted connection.
		 */
		public volatile boolean flag = true;


		public void run() {
			try {
				// Binding to the TTIP address is why start() must follow any swap of TTIP and
				// TTIPRoute; a backlog of 0 lets ServerSocket use its default.
				InetAddress bindingAddr = InetAddress
						.getByName(ConfInfo.confMapDBConf.get("TTIP"));// 在制定的网卡绑定监听端口
				serverSocket = new ServerSocket(
						StartTask.this.servPort, 0, bindingAddr);
				// Waits with no timeout; if start() times out or the barrier breaks, this throws
				// BrokenBarrierException and finally closes the socket, ending the listener.
				StartTask.barrier.await();
				RevSSCMsg rSSC =null;
				int revTimes=0;
				while (flag) {
					StartTask.this.debug(" ServerTask loop ");
					// If the pool has been shut down the task returns, and finally closes the
					// socket.
					if (StartTask.exec != null && !StartTask.exec.isShutdown()){
						Socket socket = serverSocket.accept();
						revTimes=0;
						
						// Before handing off a new socket, asks the previous handler to stop and
						// polls every 50 ms until its flag is false and its socket null; from the
						// eleventh poll, about 550 ms in, it closes that socket itself.
						while (rSSC!=null && (rSSC.flag || rSSC.socket!=null)) {
							rSSC.flag=false;
							Thread.sleep(50);
							revTimes++;
							if(revTimes>10){
								StartTask.this.error("revTimes >10");
								try {
									rSSC.socket.close();
									rSSC.socket=null;
								}catch (Exception e) {
									StartTask.this.error(e);
								}finally{
									rSSC.socket=null;
								}
							}
							
						}
						// The handler is kept in rSSC so the next accepted connection can wait for
						// it to finish.
						rSSC=new RevSSCMsg(socket);
						StartTask.exec.submit(rSSC);
						Thread.sleep(50);
					}else{
						return;
					}
				}
			} catch (Exception e) {
				StartTask.this.error(e);
			} finally {
				// Closed and cleared on any exit, so the port is free again and stop() skips the
				// close once the listener is gone.
				try {
					if (serverSocket != null) {
						serverSocket.close();
					}
				} catch (IOException e) {
					StartTask.this.error(e);
				}
				serverSocket = null;
			}
		}
	}


}
