/*
 * Periodically sweeps the Z_TX_CO table in the ZDesk database for sessions whose inbound status in
 * the MemTools cache has aged out, warning users and closing timed-out sessions. After waiting on
 * StartTask.barrier, run wakes every 20 s and, once 60 s have passed since the shared
 * befCleanTime, reads all rows, checks each row's cached status, timestamp and alert flags, sends
 * notices through WXU, and runs deletes of closed rows in one batch. The loop ends when
 * StartTask.exec is null or shut down, or flag is cleared.
 */
package com.pelvelio.task;

import com.qp.tools.ATU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ATBO;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.SSCTools;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.WXU;

import java.util.ArrayList;
import java.util.concurrent.BrokenBarrierException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanTXDBTask implements Runnable{
    public boolean flag=true;
    public final static int TASK_MODE_LOCAL=-1;
    /**
     * Static and shared by every instance; zero means no sweep has run yet, so run seeds it with
     * the current time and the first sweep comes about 60 s after start.
     */
    public static volatile long  befCleanTime=0;
    
	public CleanTXDBTask()
	{
	}

	public void run()
	{
		long t1,t2,exectime=0;
		try{
			try {
				// Blocks until the other parties of StartTask.barrier arrive; an interrupt or a
				// broken barrier is logged and the task carries on regardless.
				StartTask.barrier.await();
			} catch (InterruptedException e) {
				LogUtil.error(e,SKIP_Logger);
			} catch (BrokenBarrierException e) {
				LogUtil.error(e,SKIP_Logger);
			}
			if (befCleanTime==0)
			    befCleanTime=System.currentTimeMillis();
			while (flag){
				try{
					if (StartTask.exec==null || StartTask.exec.isShutdown()) 
						break;
					t1= System.nanoTime();
					Thread.sleep(20000) ;
				    if (System.currentTimeMillis()-befCleanTime>=60000){
				        // Defaults are 2 min for the first notice and 5 min for closing. Setting
				        // "7" gives the first in minutes and "9" adds minutes on top of it, e.g.
				        // "7"=3 and "9"=2 give 180000 ms and 300000 ms. A bad number restores that
				        // value's default, and without "9" keepTimeC stays 5 min whatever keepTime
				        // is.
				        long keepTime=1000*60*2;
				        long keepTimeC=1000*60*5;
				        String closeMsgY=ATBO.pageConfMap.get("8")==null?"【连接已断开】":ATBO.pageConfMap.get("8");
				        String closeMsgL=ATBO.pageConfMap.get("6")==null?"":ATBO.pageConfMap.get("6");
				        try{
				            if (ATBO.pageConfMap.get("7")!=null)
				                keepTime=Long.parseLong(ATBO.pageConfMap.get("7"))*60*1000;
				        }catch(Exception e){
				            keepTime=1000*60*2;
				        }
				        
                        try{
                            if (ATBO.pageConfMap.get("9")!=null)
                                keepTimeC=Long.parseLong(ATBO.pageConfMap.get("9"))*60*1000+keepTime;
                        }catch(Exception e){
                            keepTimeC=1000*60*5;
                        }
				        LogUtil.debug("CleanTXDBTask load time "+keepTime+" "+keepTimeC,SKIP_Logger);
				        ArrayList<String> arrBatchSql=new ArrayList<String>();
				        ArrayList<Object> arrResult=DAOTools.execSelectS("SELECT colineNo,agentNum,openId,type,rchl,wid,inboundTime FROM Z_TX_CO ", "ZDesk");
				        String[] tmpInfo=null;
				        if (arrResult.size()>0){
				        	String colineNo=null;
				        	String agentNum=null;
				        	String openId=null;
				        	String rchl=null;
				        	String wid=null;
				        	String type=null;
				        	String inboundTime=null;
				        	long queryTime=0L;
				            for (int j = 0; j < arrResult.size(); j++) {
								Object[] dataObjectArray = (Object[]) arrResult.get(j);
								// Rows without a colineNo are skipped; agentNum and openId stay
								// null when their columns are null.
								if (dataObjectArray[0]!=null){
							        colineNo=String.valueOf(dataObjectArray[0]);
							        agentNum=dataObjectArray[1]==null?null:String.valueOf(dataObjectArray[1]);
							        openId=dataObjectArray[2]==null?null:String.valueOf(dataObjectArray[2]);
							        type=String.valueOf(dataObjectArray[3]);
							        rchl=String.valueOf(dataObjectArray[4]);
							        wid=String.valueOf(dataObjectArray[5]);
							        // Without an agent the close texts come from settings "5189"
							        // and "5188", otherwise from "8" and "6"; the first of each
							        // pair falls back to the bracketed default, the second to an
							        // empty string.
							        if (agentNum==null || agentNum.length()==0){
							            closeMsgY=ATBO.pageConfMap.get("5189")==null?"【连接已断开】":ATBO.pageConfMap.get("5189");
		                                closeMsgL=ATBO.pageConfMap.get("5188")==null?"":ATBO.pageConfMap.get("5188");
							        }else{
			                            closeMsgY=ATBO.pageConfMap.get("8")==null?"【连接已断开】":ATBO.pageConfMap.get("8");
			                            closeMsgL=ATBO.pageConfMap.get("6")==null?"":ATBO.pageConfMap.get("6");
							        }
							        if (openId!=null && openId.length()>0){//kv cache 里面processTimeOut
	                                    // Only rows with an openId are checked, because all three
	                                    // cache keys are built from it.
	                                    String key=openId+"_ZSP_STATUS";
	                                    String keyT=openId+"_ZSP_TIMESTAMP";
	                                    String keyC=openId+"_ZSP_TIMEOUTALERT";
							            String status=MemTools.get(key);
	                                    String statusTime=MemTools.get(keyT);
	                                    String timeoutAlert=MemTools.get(keyC);
	                                    boolean isSet=false;
	                                    LogUtil.debug("CleanTXDBTask "+status+" "+statusTime+" "+colineNo+" "+openId+" "+keepTimeC+" "+timeoutAlert,SKIP_Logger);
						                // Acts only while the cached status contains
						                // CO_STATUS_INBOUND and a timestamp is present; statusTime
						                // is read as epoch milliseconds and compared with
						                // System.currentTimeMillis.
						                if(status!=null && status.indexOf("CO_STATUS_INBOUND")!=-1  && !ATU.isEmpty(statusTime)){
						                    try{
						                        // timeoutAlert holds two flags as "first_ZSP_final",
						                        // e.g. "false_ZSP_false"; a null value or one
						                        // without the separator throws, and the inner catch
						                        // logs it and skips the row.
						                        tmpInfo=timeoutAlert.split("_ZSP_");//是否激活过提示
						                        queryTime=Long.parseLong(statusTime);
						                        // The longer limit is tested first, so a session
						                        // past keepTimeC is closed even if the first notice
						                        // was never sent.
						                        if (System.currentTimeMillis()-queryTime>=keepTimeC){
						                            if (tmpInfo[1]!=null && tmpInfo[1].equals("false")){
		                                                if (type.equals(String.valueOf(10))){
		                                                    WXU.wx_publicSendTxtMsg(wid,closeMsgY, openId);
		                                                }
		                                                WXU.sendPushMsg(closeMsgY, colineNo,agentNum, rchl);
	                                                    tmpInfo[1]="true";
	                                                    isSet=true;
	                                                }
	                                                // Past keepTimeC the session is closed whether or
	                                                // not the final notice went out earlier; only
	                                                // closeMsgY is guarded by the final flag.
	                                                WXU.sendPushMsg("ZING_MSG_FAILINBOUND_CLOSE", colineNo,agentNum, rchl);
	                                                //供ssc记录
	                                                SSCTools.ToSSCMsgQ(type+","+colineNo+",0,15,,");
	                                                MemTools.cleanCoAll(openId,colineNo,false);
				                                    // Deletes are collected and executed together in one
				                                    // batch after every row has been checked.
				                                    arrBatchSql.add("delete from Z_TX_CO where colineNo='"+colineNo+"'");
	                                                if (ConfInfo.confMapDBConf.get("ProjectType")==null || !ConfInfo.confMapDBConf.get("ProjectType").equals("BOC"))
	                                                    WXU.wx_publicHangUp(wid, openId);
						                        }else if (System.currentTimeMillis()-queryTime>=keepTime){
	                                                // Between keepTime and keepTimeC only the first
	                                                // notice is sent, and only once, guarded by the
	                                                // first flag.
	                                                if (tmpInfo[0]!=null && tmpInfo[0].equals("false")){
	                                                    if (type.equals(String.valueOf(10))){
	                                                        WXU.wx_publicSendTxtMsg(wid,closeMsgL, openId);
	                                                    }
	                                                    WXU.sendPushMsg(closeMsgL, colineNo,agentNum, rchl);
	                                                    tmpInfo[0]="true";
	                                                    isSet=true;
	                                                }
						                        }
						                        // Writes both flags back, e.g. "true_ZSP_false"
						                        // after the first notice, so the next sweep does not
						                        // repeat it.
						                        if (isSet){
	                                                MemTools.set(keyC,tmpInfo[0]+"_ZSP_"+tmpInfo[1]);
						                        }
						                    }catch(Exception e){
						                        LogUtil.error(e,SKIP_Logger);
						                    }
						                }
							        }
								}
							}
				         	if(arrBatchSql.size()>0)
				         		DAOTools.execBatchS(arrBatchSql,"ZDesk");
						}
				            befCleanTime=System.currentTimeMillis();
                    }
				}
				catch(Exception e){
					LogUtil.error("TXTask task is error ",SKIP_Logger);
					LogUtil.error(e,SKIP_Logger);
				}
			}
		}catch(Exception e){
			LogUtil.error(e,SKIP_Logger);
		}
	}

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
    public static void main(String[] args){
        String s="";
    }
}
