package com.pelvelio.task;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.abs.MemCacheAbs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tokyotyrant.MRDB;
import tokyotyrant.networking.NodeAddress;
import tokyotyrant.transcoder.StringTranscoder;

public class MemClientTT extends MemCacheAbs{
	/**
	 * Replaced on every build and set to null by clearAll. A later get or set then throws, takes
	 * its catch path and rebuilds the client through buildTTRe.
	 */
	public MRDB memcachedClient;

	public MemClientTT(int type,int splitSize) {
		super(type,splitSize);
	}
	public MemClientTT() {
		super(0,0);
	}
	
	/**
	 * Connects to TTIPNow with a timeout of 10000 and string values, writes a test key, and prints
	 * the value it reads back.
	 */
	public static void main(String[] args) {
		initMe();
		// The key is written only when absent, so a host chosen by an earlier failover stays in
		// place.
		if(!ConfInfo.confMapDBConf.containsKey("TTIPNow")){
			ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
		}
		
		
		String ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
		try {
			MRDB client = new MRDB();
			client.open(NodeAddress.addresses(ttUrl));
			client.setGlobalTimeout(10000);
			client.setValueTranscoder(new StringTranscoder());
			client.put("test1234","test1234");
			System.out.println(client.get("test1234").get()+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A parse failure is only logged, so callers carry on with whatever the map already holds.
	 */
	public static void initMe(){
		try {
			ConfInfo.parseConfDB();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}
	
	@Override
	public boolean buildTT(List l) throws Exception {

		return false;
	}
	
	
	@Override
	public void clearAll() {
		// Needs a built client, because close is called before the field is cleared.
		memcachedClient.close();	
		memcachedClient = null;		
	}

	@Override
	public boolean flushA()throws Exception {
		return false;
	}

	@Override
	public String get(String key) throws Exception {
		try {
			// The get() on the returned future waits for the reply. A null result is logged as a
			// warning and returned as null.
			Object ret = memcachedClient.get(key).get();
			if (ret != null) {
				return String.valueOf(ret);

			} else {
				LogUtil.warn("vvxc get null value key:" + key,
						SKIP_Logger);
				return null;
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			// Passing true switches TTIPNow to the other host before reconnecting. If the single
			// retry also fails, null is returned, which looks the same as a missing key.
			buildTTRe("", true);
			
			try{
				Object ret = memcachedClient.get(key).get();
				if (ret==null) {
					LogUtil.warn("vvxc get null value key:" + key,
							SKIP_Logger);
					return null;
				}else{
					return String.valueOf(ret);	
				}
				
			}catch(Exception e2){
				LogUtil.error("Exception tt get both",SKIP_Logger);
				LogUtil.error(e2,SKIP_Logger);
			}
		}
		return null;
	}

	/**
	 * Any value, including null, counts as connected. Any exception gives false, including a null
	 * client.
	 */
	public boolean isConnect(String key) throws Exception {
		try {
			Object ret = memcachedClient.get(key).get();
			return true;
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		
		return false;
	}
	@Override
	public Map<Object, Object> getM(Object[] keys) throws Exception {
		
		return null;
	}

	@Override
	public Map<String, String> getM(ArrayList<String> keys)
			throws Exception {

		return null;
	}

	@Override
	public Map<String, Object> getM(List<String> keys) throws Exception {
		return null;
	}
	/**
	 * When the key exists, overwrites it with "99999" and returns the old value. A missing key
	 * stays missing and null is returned. There is no retry here; exceptions reach the caller.
	 */
	public String outDefult(String key) throws Exception {

		Object ret = memcachedClient.get(key).get();
		if (ret != null)
			memcachedClient.put(key, "99999");

		return ret == null ? null : String.valueOf(ret);
	}
	@Override
	public String out(String key) throws Exception {

		// When the key exists, removes it and returns the old value. A missing key returns null
		// and nothing is removed.
		Object ret = memcachedClient.get(key).get();
		if (ret != null)
			memcachedClient.out(key);

		return ret == null ? null : String.valueOf(ret);
	}

	/**
	 * Returns false when both the first attempt and the retry on the other host fail. A read-back
	 * mismatch is only logged at debug.
	 */
	@Override
	public boolean set(String key, String value) throws Exception {
		try {
			memcachedClient.put(key, value);
			// The (Object) cast and String.valueOf turn a null read-back into the text "null",
			// which is then logged as a mismatch.
			String retTmp = String.valueOf((Object) memcachedClient.get(key).get());
			if (!value.equals(retTmp)) {
				LogUtil.debug("set not equal key:" + key+"value:"+retTmp, SKIP_Logger);
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			// Switches host, reconnects and repeats the write and read-back once.
			buildTTRe("", true);
			try{
				memcachedClient.put(key, value);
				String retTmp = String.valueOf((Object) memcachedClient.get(key).get());
				if (!value.equals(retTmp)) {
					LogUtil.debug("set not equal key:" + key+"value:"+retTmp, SKIP_Logger);
				}
			
			}catch(Exception e2){
				LogUtil.error("Exception tt set both",SKIP_Logger);
				LogUtil.error(e2,SKIP_Logger);
				return false;
			}
			
				
		}
		return true;
	}

	@Override
	public boolean setM(Map<Object, Object> keys) throws Exception {

		return false;
	}
	
	/**
	 * The address comes only from TTIPNow; ip is not read. Returns false only when both the
	 * current host and the other one fail.
	 */
	@Override
	public boolean buildTT(String ip) throws Exception {
		
		if(!ConfInfo.confMapDBConf.containsKey("TTIPNow")){
			ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
		}
		String ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
		try {
			memcachedClient = new MRDB();
			memcachedClient.open(NodeAddress.addresses(ttUrl));
			memcachedClient.setGlobalTimeout(10000);
			memcachedClient.setValueTranscoder(new StringTranscoder());
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			
			
			if(ttUrl.indexOf(ConfInfo.confMapDBConf.get("TTIP"))!=-1){
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIPRoute")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}else{
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}
			ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
			try {
				memcachedClient = new MRDB();
				memcachedClient.open(NodeAddress.addresses(ttUrl));
				memcachedClient.setGlobalTimeout(10000);
				memcachedClient.setValueTranscoder(new StringTranscoder());
			
			} catch (Exception e2) {
				LogUtil.error(e2,SKIP_Logger);
				LogUtil.error("Exception buildTT both",SKIP_Logger);
				return false;
			}
		}
		
		return true;
	}
	/**
	 * Used by get and set to reconnect; ip is not read. With ifChange true the host is swapped
	 * before connecting and swapped again if that connect fails. Example: TTIPNow on TTIP, so the
	 * first try goes to TTIPRoute; if that fails, the last try goes back to TTIP.
	 */
	public boolean buildTTRe(String ip,boolean ifChange) throws Exception {
		if(!ConfInfo.confMapDBConf.containsKey("TTIPNow")){
			ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
		}
		String ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
		if(ifChange){
			if(ttUrl.indexOf(ConfInfo.confMapDBConf.get("TTIP"))!=-1){
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIPRoute")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}else{
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}
		}
		ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
		LogUtil.debug("buildTTRe "+ttUrl+" "+ConfInfo.confMapDBConf.get("TTIPRoute")+" "
				+ConfInfo.confMapDBConf.get("TTIP"),SKIP_Logger);

		try {
			// If close throws, the catch path still swaps host and builds a new client.
			if (memcachedClient != null) {
				memcachedClient.close();
			}
			memcachedClient = new MRDB();
			memcachedClient.open(NodeAddress.addresses(ttUrl));
			memcachedClient.setGlobalTimeout(10000);
			memcachedClient.setValueTranscoder(new StringTranscoder());
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		if(ttUrl.indexOf(ConfInfo.confMapDBConf.get("TTIP"))!=-1){
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIPRoute")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}else{
				ConfInfo.confMapDBConf.put("TTIPNow", "tcp://"+ConfInfo.confMapDBConf.get("TTIP")+":"+ConfInfo.confMapDBConf.get("TTPort"));
			}
			ttUrl = ConfInfo.confMapDBConf.get("TTIPNow");
			LogUtil.debug("buildTTRe 2"+ttUrl,SKIP_Logger);
			
			try {
				memcachedClient = new MRDB();
				memcachedClient.open(NodeAddress.addresses(ttUrl));
				memcachedClient.setGlobalTimeout(10000);
				memcachedClient.setValueTranscoder(new StringTranscoder());
			
			} catch (Exception e2) {
				LogUtil.error(e2,SKIP_Logger);
				LogUtil.error("Exception buildTT both",SKIP_Logger);
				return false;
			}
		}
		
		return true;
	}
	@Override
	public boolean buildTT(String ip, boolean switchFirst) throws Exception {
		return false;
	}


}
