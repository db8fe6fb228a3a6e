/*
 * Load-tests the WebSocket push channel. Each task opens a connection on its own nick's channel
 * through initChatting, then about once a second sends a fixed message addressed from and to that
 * same nick. It stops after ATConf.msgCount sends or an exception. main parses configuration,
 * builds the pool with init, submits one task per nick and then sleeps forever. LongPollTest.main
 * in web mode also submits these tasks to its own pool.
 */
package zentaVel;

import com.qp.push.PushConnectionJavaWebSocket;
import com.qp.tools.ATConf;
import com.qp.tools.ATU;
import com.pelvelio.db.DAOTools;
import com.pelvelio.log.LogUtil;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumCreateTest implements Runnable {
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public volatile boolean flag;

	public String nick;
	public PushConnectionJavaWebSocket nickPushCon;
	
	public static volatile boolean hasInit = false;

	public NumCreateTest(String nick) {
		super();
		this.nick = nick;
		this.flag = true;
	}

	public void initChatting(String userNameSsc) {
		
		LogUtil.debug("initChatting begin "+ userNameSsc+" "+userNameSsc, SKIP_Logger);		
		
		// A null or empty name leaves nickPushCon null, so the first send in run throws and the
		// catch ends the task.
		if (userNameSsc != null && userNameSsc.length()>0) {
			
			String urlStr = "ws://" + ATConf.domain + "/wst/?channels="+userNameSsc+"&_="
					+ System.currentTimeMillis();
			
			nickPushCon = new PushConnectionJavaWebSocket(URI.create(urlStr));
			
			nickPushCon.connect(userNameSsc);
		}
	}

	@Override
	public void run() {
		
		long count = 0;
		long start = 0;
		initChatting(nick);
		
		try
		{
			// One-second pause after connecting, before the first send.
			Thread.sleep(1000);
		}
		catch(InterruptedException e)
		{
			LogUtil.error(e, SKIP_Logger);
		}
		
		while(flag){
			start = System.currentTimeMillis();
			
			try {
				
				// start was set just above, so the elapsed time is near zero and each pass sleeps
				// close to 1000 ms.
				long sleepT = 1000 - (System.currentTimeMillis()-start);
				sleepT = sleepT > 0 ? sleepT : 1000;
				
				try
				{
					Thread.sleep(sleepT);
				}
				catch(InterruptedException e)
				{
					LogUtil.error(e, SKIP_Logger);
				}
				
				String msg_content = "msg from :"+nick+" to :"+nick 
				+" ZING_MSG_BROADCAST#admin3_1402995407122#WBZX053:WBZX054:WBZX055:WBZX056:WBZX057:WBZX058:WBZX059 ";
				
				// Uses the same nf/nt/msg JSON shape that LongPollPub builds, passed through
				// ATU.encodeUTF2 before sending.
				msg_content = ATU.encodeUTF2("{\"nf\":\"" + nick + "\",\"nt\":\"" + nick+ "\", \"msg\":\"" + msg_content + "\"}");
				nickPushCon.sendMsg(msg_content);
				
				count++;
				if (count >= ATConf.msgCount) {
					flag = false;
				}
			}
			catch(Exception e)
			{
				LogUtil.error(" NumCreateTest Exc ", SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
				
				flag = false;
			}
		}
	}
	
	public static void main(String[] args) {
		try
		{
			ATConf.parseConf();
			
			DAOTools.initAllStatic();
			
			init();			
		} 
		catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			// init has not run, so there is no executor for the tasks
			return;
		}
		
		String numStr = null;
		NumCreateTest creatTest = null;
		
		for(int i=ATConf.nickMin; i<ATConf.nickMax; i++){
				numStr = String.valueOf(i);
				creatTest = new NumCreateTest(numStr);
				
				// Every nick divisible by 30 pauses one second, which spaces out connection
				// opening.
				if (i%30==0)
				{
					try 
					{
						Thread.sleep(1000);
					} 
					catch (Exception e ) 
					{
						LogUtil.error(e, SKIP_Logger);
					}
				}
				exec.submit(creatTest);
		}
		
		try {
			// Ten seconds pass after the last submission before hasInit is set.
			Thread.sleep(10000);
		} catch (Exception e) {
			;
		}

		hasInit = true;
		LogUtil.debug("init end "+hasInit, SKIP_Logger);
		while (true) {
			try {
				Thread.sleep(100000000);
			} catch (Exception e) {
				;
			}
		}
	}
	
	public static ExecutorService exec;
	public static int threadNum = 0;
	public static void init()
	{	
		threadNum = ATConf.nickMax - ATConf.nickMin;	
		// Each task holds a pool thread for its whole run, so with 4020 threads any further nicks
		// wait in the queue until a task ends.
		exec = Executors.newFixedThreadPool(4020);
	}
}
