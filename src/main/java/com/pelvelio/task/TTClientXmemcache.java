package com.pelvelio.task;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.abs.MemCacheAbs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.transcoders.StringTranscoder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key-value client over xmemcached (memcached protocol). The host is the one ConfInfo key TTIPNow
 * names (tcp://TTIP:TTPort when unset); when it cannot be reached, TTIPNow flips between TTIP and
 * TTIPRoute, as in MemClientTT. Values are strings (UTF-8) and never expire.
 */
public class TTClientXmemcache extends MemCacheAbs {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	private volatile MemcachedClient memcachedClient;

	/**
	 * client: an xmemcached client already built, or null to connect on buildTT or the first call.
	 */
	public TTClientXmemcache(MemcachedClient client) {
		super(0, 0);
		memcachedClient = client;
	}

	/**
	 * Connects to the servers the list holds ("tcp://host:port" or "host:port").
	 */
	@Override
	public synchronized boolean buildTT(List l) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			sb.append(hostPort(String.valueOf(l.get(i)))).append(' ');
		}
		return connect(sb.toString().trim());
	}

	/**
	 * Connects to TTIPNow, else to the other host; ip is not read. False when both fail.
	 */
	@Override
	public boolean buildTT(String ip) throws Exception {
		return buildTT(ip, false);
	}

	/**
	 * As buildTT(ip); with switchFirst true, TTIPNow flips to the other host first (a retry away from the
	 * host that just failed), and back if that one fails too.
	 */
	@Override
	public synchronized boolean buildTT(String ip, boolean switchFirst) throws Exception {
		if (!ConfInfo.confMapDBConf.containsKey("TTIPNow")) {
			ConfInfo.confMapDBConf.put("TTIPNow", ttUrl("TTIP"));
		}
		if (switchFirst) {
			switchTT();
		}
		if (connect(hostPort(ConfInfo.confMapDBConf.get("TTIPNow")))) {
			return true;
		}
		switchTT();
		return connect(hostPort(ConfInfo.confMapDBConf.get("TTIPNow")));
	}

	/**
	 * Closes the connection; the next call connects again.
	 */
	@Override
	public synchronized void clearAll() {
		if (memcachedClient != null) {
			try {
				memcachedClient.shutdown();
			} catch (IOException e) {
				LogUtil.error(e, SKIP_Logger);
			}
			memcachedClient = null;
		}
	}

	@Override
	public boolean flushA() throws Exception {
		conn().flushAll();
		return true;
	}

	@Override
	public String get(String key) throws Exception {
		return conn().get(key);
	}

	@Override
	public Map<Object, Object> getM(Object[] keys) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < keys.length; i++) {
			l.add(String.valueOf(keys[i]));
		}
		Map<String, String> m = conn().get(l);
		return new HashMap<Object, Object>(m);
	}

	@Override
	public Map<String, String> getM(ArrayList<String> keys) throws Exception {
		return conn().get(keys);
	}

	@Override
	public Map<String, Object> getM(List<String> keys) throws Exception {
		return conn().get(keys);
	}

	@Override
	public String out(String key) throws Exception {
		MemcachedClient c = conn();
		String old = c.get(key);
		if (old != null) {
			c.delete(key);
		}
		return old;
	}

	@Override
	public boolean set(String key, String value) throws Exception {
		return conn().set(key, 0, value);
	}

	@Override
	public boolean setM(Map<Object, Object> m) throws Exception {
		boolean ok = true;
		MemcachedClient c = conn();
		for (Map.Entry<Object, Object> e : m.entrySet()) {
			ok &= c.set(String.valueOf(e.getKey()), 0, String.valueOf(e.getValue()));
		}
		return ok;
	}

	/**
	 * The client in use: connects when there is none, fails over when its server is gone.
	 */
	private synchronized MemcachedClient conn() throws Exception {
		if (memcachedClient == null) {
			buildTT("");
		} else if (memcachedClient.getAvailableServers().isEmpty()) {
			LogUtil.error("TTClientXmemcache lost " + ConfInfo.confMapDBConf.get("TTIPNow"), SKIP_Logger);
			buildTT("", true);
		}
		if (memcachedClient == null) {
			throw new IOException("no key-value server: " + ConfInfo.confMapDBConf.get("TTIPNow"));
		}
		return memcachedClient;
	}

	/**
	 * Replaces the client by one connected to addrs ("host:port ..."); false when none answers.
	 */
	private boolean connect(String addrs) {
		clearAll();
		try {
			XMemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(addrs));
			builder.setConnectTimeout(10000);
			builder.setTranscoder(new StringTranscoder());
			MemcachedClient c = builder.build();
			if (c.getAvailableServers().isEmpty()) {
				c.shutdown();
				LogUtil.error("TTClientXmemcache cannot connect to " + addrs, SKIP_Logger);
				return false;
			}
			memcachedClient = c;
			LogUtil.debug("TTClientXmemcache connected to " + addrs, SKIP_Logger);
			return true;
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			return false;
		}
	}

	private static void switchTT() {
		if (ttUrl("TTIP").equals(ConfInfo.confMapDBConf.get("TTIPNow"))) {
			ConfInfo.confMapDBConf.put("TTIPNow", ttUrl("TTIPRoute"));
		} else {
			ConfInfo.confMapDBConf.put("TTIPNow", ttUrl("TTIP"));
		}
	}

	private static String ttUrl(String ipKey) {
		return "tcp://" + ConfInfo.confMapDBConf.get(ipKey) + ":" + ConfInfo.confMapDBConf.get("TTPort");
	}

	private static String hostPort(String url) {
		return url.startsWith("tcp://") ? url.substring("tcp://".length()) : url;
	}
}
