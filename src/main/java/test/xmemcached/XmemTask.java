/*
 * Runs a memcached soak test. main loads the config, initialises MemTools, and submits 100 getter
 * and 100 putter tasks to a 220-thread pool. Each task's key is NAME_PREX plus its index. Each
 * task repeats its duty and then sleeps 30 seconds, until stop clears the flag or the round limit
 * is passed. Putters store the key with a timestamp, and getters read it back and log an error
 * when it is empty.
 */
package test.xmemcached;

import com.qp.tools.ATU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmemTask implements Runnable {
	
	public final static ExecutorService exec = Executors.newFixedThreadPool(1*220);
	public final static String NAME_PREX = "11111111111111111111_";
	public final static int DUTY_PUT = 0;
	public final static int DUTY_GET = 1;
	public final static int DUTY_LOOP = 2;
	
	public int duty;
	public String name;
	
	public XmemTask(int duty,int index) {
		super();
		this.duty = duty;
		name=NAME_PREX+index;
	}

	/**
	 * volatile, so a stop() call from another thread is seen by the run loop.
	 */
	public volatile boolean flag = true;

	// runs the assigned duty up to 1001 times, pausing 30 seconds between rounds
	public void run() {
		int i=0;
		while(flag)
		{
			long pauseMillis = 30*1000;
			try {
				if(i++ > 1000) break;
				if (duty == DUTY_GET) {
					get();
				} else if(duty == DUTY_PUT){
					put();
				}else if(duty == DUTY_LOOP){
					loop();
				}
				Thread.sleep(pauseMillis);
			} catch (Exception ex) {
				LogUtil.error(ex, SKIP_Logger);
			}
		}
	}

	public void get() throws Exception {
		String value = MemTools.get(name);
		if (ATU.isEmpty(value)) {
			LogUtil.error("Exception get null ", SKIP_Logger);
		} else {
			report(value);
		}
	}

	public void report(String value) throws Exception {
 
	}

	public void put() throws Exception {
		MemTools.set(name, name + "_ZSP_"
		 + System.currentTimeMillis()
		 );
	}

	public void loop() {
	}

	public static void main(String[] args) {
		try {
			ConfInfo.parseConfDB();
			MemTools.init();
			
			
			for (int i = 0; i < 100; i++) {
				XmemTask task =new XmemTask(DUTY_GET,i);
				exec.submit(task);
				task =new XmemTask(DUTY_PUT,i);
				exec.submit(task);
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}
	
	public void stop(){
		flag=false;
	}

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
