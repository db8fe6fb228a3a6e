/*
 * Drives one publisher in a load test. Its run method sends a fixed test message about once a
 * second from nick to nickPeer, and stops after ATConf.msgCount passes or when an exception ends
 * the loop. Each send goes through sendPushMsg, which rejects empty parts and wraps the text in a
 * JSON object with nf, nt and msg keys. It then goes to sendPubMsg, which POSTs it to the pub
 * endpoint of ATConf.domain on the target's channel id. The flag field is volatile, so another
 * thread can clear it to stop the loop after its current pass.
 */
package zentaVel;

import com.qp.tools.ATConf;
import com.qp.tools.ATU;
import com.qp.tools.HttpUtil;
import com.pelvelio.db.SubChlHttpObj;
import com.pelvelio.log.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongPollPub implements Runnable{
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public String nick;
	public String nickPeer;

	/**
	 * Cleared by run when the count is reached or a pass throws; the loop tests it only at the top
	 * of each pass.
	 */
	public volatile boolean flag = true;
	
	public LongPollPub(String nick, String nickPeer)
	{
		super();
		this.nick = nick;
		this.nickPeer = nickPeer;
		
		flag = true;
	}
	
	public static void sendPushMsg(String msg, String sscNum, String targetNum,String textMsgType)
			throws Exception {
		// A null or empty argument only logs an error and returns, so the caller sees no
		// exception. textMsgType is not checked here because sendPubMsg accepts null for it.
		if (msg == null || msg.length() <= 0 || sscNum == null || sscNum.length() <= 0
				|| targetNum == null || targetNum.length() <= 0) {
			LogUtil.error("Exception sendPushMsg 2 all null sscNum:" + sscNum + " targetNum:" + targetNum
					+ " msg:" + msg, SKIP_Logger);
			return;
		}
		
		String msgJson = "{\"nf\":\"" + sscNum + "\",\"nt\":\"" + targetNum + "\", \"msg\":\"" + msg + "\"}";
		
		LogUtil.debug("sscNum:" + sscNum +" to:" + targetNum + " txNo:" + sscNum + " sendSmackMsg msg:" + msgJson,SKIP_Logger);
		 
		// The target number becomes the channel id, so targetNum 11 posts to /pub?id=11.
		sendPubMsg(msgJson, targetNum,textMsgType);
	}
	
	public static void sendPubMsg(String msg, String nick, String textMsgType) {
		try {
			String urlStr = null;
			// A non-null textMsgType becomes a sub-path of the channel id: nick 11 with type t
			// gives /pub?id=11/t. The &_= timestamp added below makes each request URL differ.
			if(textMsgType!=null)
				urlStr = "http://" + ATConf.domain + "/pub?id=" + nick+"/"+textMsgType;
			else
				urlStr = "http://" + ATConf.domain + "/pub?id=" + nick;
			
			
			LogUtil.debug(urlStr+"&_="+System.currentTimeMillis()+" lp sendPubMsg " + msg , SKIP_Logger);
			
			 msg = ATU.encodeUTF2(msg);// 转码
			
			String ret = HttpUtil.httpConReq(urlStr + "&_=" + System.currentTimeMillis(), HttpUtil.TX_METHOD.POST.name(), msg,SubChlHttpObj.charset, 60000, 60000, null, true, null);
			// A reply containing published_messages or channel counts as accepted. Anything else,
			// including null, triggers one retry after 100 ms, and that retry's reply is only
			// logged.
			if(ret!=null&&(ret.indexOf("published_messages")!=-1||ret.indexOf("channel")!=-1))
				LogUtil.debug("sendPubMsg ret:" + ret, SKIP_Logger);
			else
			{
				Thread.sleep(100);
				String ret1 = HttpUtil.httpConReq(urlStr + "&_=" + System.currentTimeMillis(), HttpUtil.TX_METHOD.POST.name(), msg,SubChlHttpObj.charset, 60000, 60000, null, true, null);
				
				LogUtil.debug("finally SubChlHttpObj ret:" + ret1, SKIP_Logger);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed here, so a failed POST never reaches sendPushMsg's
			// caller as an exception.
			LogUtil.error("sendPubMsg Exception " + msg, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		}
	}
	
	
	
	public static String charset = "UTF-8";
	
	@Override
	public void run() {
		long count = 0;
		long start = 0;
		long end = 0;
		
		while(flag){
			start = System.currentTimeMillis();
						
			
			try {

				String msg = "msg from :"+nick+" to :"+nickPeer 
				+" 2_3007B2_300222_3006E2_300662_300222_3003A2_300222_300622_300632_300732_300732_300632_300662_3006F2_300722_3006D2_300612_300742_300222_3002C2_300222_3006E2_300742_300222_3003A2_300222_300622_300632_300732_300732_300632_300662_3006F2_300722_3006D2_300612_300742_300222_3002C2_300202_300222_3006D2_300732_300672_300222_3003A2_300222_3005A2_300492_3004E2_300472_3005F2_3004D2_300532_300472_3005F2_300422_300522_3004F2_300412_300442_300432_300412_300532_300542_300232_300612_300642_3006D2_300692_3006E2_300332_3005F2_300312_300342_300302_300322_300392_300392_300352_300342_300302_300372_300312_300322_300322_300232_300542_300532_300302_300302_300312_3003A2_3005A2_300532_3004A2_300422_300302_300302_300322_3003A2_3005A2_300532_3004A2_300422_300302_300302_300312_3003A2_3005A2_300532_3004A2_300422_300302_3 ";
				
				sendPushMsg(msg, nick, nickPeer,null);
				
				end = System.currentTimeMillis();
				// Keeps roughly a one-second rhythm: a send taking 300 ms leaves a 700 ms sleep. A
				// send taking 1200 ms gives a negative value, so the full 1000 ms is used instead.
				long sleepT = 1000 - (end-start);
				sleepT = sleepT > 0 ? sleepT : 1000;
				
				try {
					Thread.sleep(sleepT);
				} catch (InterruptedException e) {
					LogUtil.error(e, SKIP_Logger);
				}
								
				// Every completed pass counts, including one where sendPushMsg returned early on
				// empty input. With msgCount 100, the hundredth pass clears flag.
				count++;
				if (count >= ATConf.msgCount) {
					flag = false;
				}
			}
			catch(Exception e)
			{
				LogUtil.error(" NumCreateTest Exc ", SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
				// An exception ends this publisher instead of retrying.
				flag = false;
			}
		}
	}
}
