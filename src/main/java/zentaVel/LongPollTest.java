/*
 * Starts and runs the load test. main reads configuration through init, then walks each nick from
 * nickMin up to nickMax. In web mode it submits a NumCreateTest per nick; otherwise it submits a
 * pair of tasks: a LongPollTest subscriber on the nick's own channel and a LongPollPub publisher
 * that sends to its peer. Subscribers wait for the static hasInit flag, which main sets after
 * submitting every task. They then issue long-poll GET requests in a loop, logging each response
 * and keeping the last-modified and etag headers for the next request. All tasks share the fixed
 * thread pool in the static exec field.
 */
package zentaVel;

import com.qp.tools.ATConf;
import com.pelvelio.db.DAOTools;
import com.pelvelio.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongPollTest implements Runnable
{
	/**
	 * Written once by main after all submissions and polled by run; volatile so pool threads see
	 * the change.
	 */
	public static volatile boolean hasInit = false;

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public static Properties pBase = new Properties();

	public static final String BOSH_CONFIG_PROPERTIES = "/mnt/bosh/bosh.properties";
	public static final String BOSH_CONFIG_PROPERTIES2 = "C:/bosh/bosh.properties";
	/**
	 * Validators from the last 200 reply, sent back as If-Modified-Since and If-None-Match. Both
	 * start null, so the first request is unconditional.
	 */
	public String mLastModify;
	public String mETag;
	
	public String nick;
	public String nickPeer;
	
	public volatile boolean flag = true;
	
	
	public static String charset = "UTF-8";
	public static ExecutorService exec;
	public static int threadNum = 0;
	public static void main(String[] args) 
	{
		try {
			// Failures inside init are already caught there. exec is created before configuration
			// parsing, so it exists even when parsing fails.
			init();			
			
		} 
		catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		
		String nickStr = null;
		String nickPeer = null;
		LongPollTest subTest = null;
		LongPollPub pubTest = null;
		NumCreateTest creatTest = null;
		LogUtil.debug("init begin "+hasInit, SKIP_Logger);
		if(ATConf.testType!=null&&ATConf.testType.equals("web"))
		{
			// Nick values run from nickMin up to but not including nickMax. Each nick divisible by
			// 30, such as 0, 30 or 60, adds a one-second pause before its submission.
			for(int i = ATConf.nickMin;i<ATConf.nickMax;i++)
			{
				nickStr = String.valueOf(i);
				
				creatTest = new NumCreateTest(nickStr);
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
		}
		else
		{
		for(int i = ATConf.nickMin;i<ATConf.nickMax;i++)
		{
			nickStr = String.valueOf(i);
			
			// Pairs neighbours: even nick 10 gets peer 11 and odd nick 11 gets peer 10. Each
			// publisher therefore posts to the channel its partner subscribes to.
			if(i%2==0)
				nickPeer = String.valueOf(i+1);
			else
				nickPeer = String.valueOf(i-1);
			
			subTest = new LongPollTest(nickStr,nickPeer);
			pubTest = new LongPollPub(nickStr,nickPeer);
						
			// Subscribers that start before the loop finishes block in run until hasInit is set.
			// With a 4040-thread pool, further tasks wait in the executor queue for a free thread.
			exec.submit(subTest);
			exec.submit(pubTest);
			LogUtil.debug(nickStr+ " "+nickPeer+" exec submit", SKIP_Logger);
		}
		}
		hasInit = true;
		LogUtil.debug("init end "+hasInit, SKIP_Logger);
		// main never returns; it sleeps in a loop while the pool threads do the work.
		while(true)
		{
			try 
			{
				Thread.sleep(100000000);
			} 
			catch (Exception e ) 
			{
				;
			}
		}
	}
	
	
	public LongPollTest(String nick, String nickPeer)
	{
		super();
		this.nick = nick;
		this.nickPeer = nickPeer;		
	}

	@Override
	public void run() {
		
		// Polls every 3 s until main has submitted every task, so no subscriber starts requesting
		// while tasks are still being created.
		while(!hasInit)
		{
			try
			{
				Thread.sleep(3000);
			}
			catch(InterruptedException e)
			{
				LogUtil.error(e, SKIP_Logger);
			}
		}
		// The timestamp is fixed here, so every request made in subscribe reuses this one URL.
		this.subscribe("http://" + ATConf.domain + "/httpl201/getData?channels="+nick+"&_=" + System.currentTimeMillis());
	}
	

	public HttpURLConnection getConnection(String connUrl) throws Exception
	{
		URL url = new URL(connUrl);

		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		// Both timeouts are 1,800,000 ms, which is 30 minutes, so one long poll may wait that long
		// for data.
		connection.setConnectTimeout(1800000);
		connection.setReadTimeout(1800000);
		// Conditional headers are added only when an earlier 200 reply supplied a non-empty value.
		if ((mLastModify != null) && (mLastModify.length() > 0))
			connection.setRequestProperty("If-Modified-Since", mLastModify);
		if ((mETag != null) && (mETag.length() > 0))
			connection.addRequestProperty("If-None-Match", mETag);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("Content-Transfer-Encoding", "binary");
		connection.setRequestMethod("GET");
		connection.setDoInput(true);

		return(connection);
	}
		
	public void subscribe(String url)
	{
		HttpURLConnection connection = null;
		
		long count = 0;
		long countAll = 0;
		long totalSend = 0;
		long start = 0;
		long end = 0;
		
		LogUtil.debug("subscribe begin url:"+url, SKIP_Logger);
		while(flag)
		{
			try 
			{
				// The 500 ms pause runs before every request, including those after a 504 or other
				// non-200 status. Failing polls therefore repeat at most twice a second.
				Thread.sleep(500);		
				
				connection = getConnection(url);
		        int responseCode = connection.getResponseCode();   
		        // A 504 or any other non-200 status, such as 304 after a matching conditional
		        // request, skips reading and keeps the stored validators. The finally block still
		        // disconnects.
		        if (responseCode==504) {   
		        	LogUtil.debug("Response Status Code 504 ", SKIP_Logger);
		        	continue;
		        }else if(responseCode!=200)
		        {
		        	LogUtil.debug("Response Status Code not 200 "+responseCode, SKIP_Logger);
		        	continue;
		        }
		        
		        InputStream responseInputStream = connection.getInputStream();  
						
				// Compressed bodies are read and logged but update neither the counters nor the
				// timing figures. Only the plain branch below counts toward msgCount.
				if (null != connection.getHeaderField("Content-Encoding") && connection.getHeaderField("Content-Encoding").equals("gzip")) {            
			        GZIPInputStream gzin = new GZIPInputStream(responseInputStream);             
			        BufferedReader reader = new BufferedReader(new InputStreamReader(gzin, charset));   
			        StringBuffer sb = new StringBuffer();  
			        String line;   
			        while ((line = reader.readLine()) != null) {  
			            sb.append(line);  
			        }     
			        reader.close();   
			        gzin.close();
			        responseInputStream.close();
			        LogUtil.debug("response gizp :"+sb.toString().trim(), SKIP_Logger);
			        
			    }else if (null != connection.getHeaderField("Content-Encoding") && connection.getHeaderField("Content-Encoding").equals("deflate")) {             
			        // Inflater(true) expects raw deflate data with no zlib header.
			        InflaterInputStream izin = new InflaterInputStream(responseInputStream, new Inflater(true));            
			        BufferedReader reader = new BufferedReader(new InputStreamReader(izin, charset));            
			        StringBuffer sb = new StringBuffer();             
			        String line;           
			        while ((line = reader.readLine()) != null) {              
			            sb.append(line);            
			        }            
			        reader.close();    
			        izin.close();
			        responseInputStream.close(); 
			        LogUtil.debug("response deflate:"+sb.toString().trim(), SKIP_Logger);
			    }else{ 
			    	InputStreamReader reader = new InputStreamReader(responseInputStream, charset);
			    	BufferedReader bufReader = new BufferedReader(reader);
			    	String line = "";
			    	StringBuffer buff = new StringBuffer();
			    	// Because line starts empty and each append happens before the next read, all
			    	// lines are joined without separators and the final null is never appended.
			    	do
			    	{
			    		buff.append(line);
			    		line = bufReader.readLine();
			    	}
					while (line!=null); 
					
					LogUtil.debug("response:" + buff.toString(), SKIP_Logger);
					
					count++;
					countAll++;
					// Once msgCount plain responses have arrived, flag clears and the loop ends
					// after this pass.
					if (countAll >= ATConf.msgCount) {
						flag = false;
					}
				
					
					end = System.currentTimeMillis();
					// The first counted response sets start to its own time, so its interval is 0.
					// After that, each interval is the gap since the previous plain response.
					if(start==0)
						start = end;
					totalSend=totalSend+(end-start);
					
					// Each 100 counted responses log their average gap, then the sums reset. With
					// replies 1000 ms apart, the first batch logs 990 (99000/100) and later
					// batches log 1000.
					if(count%100==0)
					{
						LogUtil.error(nick+" long poll Task run 100 avg:"+totalSend/count+" "+totalSend, SKIP_Logger);
						totalSend=0;
						count = 0;
					}
					
					start = end;
				}
				responseInputStream.close();
		         
		        // Stored only after a 200 reply has been read. A missing header stores null, which
		        // getConnection treats as absent.
		        mLastModify = connection.getHeaderField("last-modified");
				mETag = connection.getHeaderField("etag");				 
			}
			catch (Exception e) 
			{
				LogUtil.error("subscribe Exception nick:"+nick, SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
				// any failure ends the subscription
				break;
			}	
			finally
			{				
				if(connection!= null)
				{
					connection.disconnect();
					connection=null;
				}
			}
		}
	}
	
	private void parseInputstream(InputStream responseInputStream ) throws IOException
	{
		InputStream izin = new InflaterInputStream(responseInputStream, new Inflater(true));            
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(izin, charset));            
		StringBuffer sb = new StringBuffer();             
		String line;           
		while ((line = bufReader.readLine()) != null) {              
			sb.append(line);            
		}            
		bufReader.close(); 
		izin.close();
		responseInputStream.close();
	}
	
	public static void init()
	{
		// threadNum is computed before parseConf runs, from the ATConf values as they stand then.
		// The pool size is fixed at 4040 regardless of it.
		threadNum = ATConf.nickMax - ATConf.nickMin;
		
		exec = Executors.newFixedThreadPool(4040);
		
		try {
			ATConf.parseConf();
			
			DAOTools.initAllStatic();			
		} 
		catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}
}
