package com.pelvelio.task.abs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key-value client (memcached protocol) of the AT: StartTask.mClient is one, MemTools uses one.
 * Values are strings and never expire.
 */
public abstract class MemCacheAbs {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * type and splitSize are taken for the subclasses' constructors; nothing reads them back.
	 */
	public MemCacheAbs(int type, int splitSize) {
	}

	/** Connects to the servers in the list; true when connected. */
	public abstract boolean buildTT(List l) throws Exception;

	/** Connects to the configured server; true when connected. */
	public abstract boolean buildTT(String ip) throws Exception;

	/** As buildTT(ip); switchFirst true first switches to the other configured server. */
	public abstract boolean buildTT(String ip, boolean switchFirst) throws Exception;

	/** Closes the connection. */
	public abstract void clearAll();

	/** Empties the whole store. */
	public abstract boolean flushA() throws Exception;

	/** The value of key, null when absent. */
	public abstract String get(String key) throws Exception;

	public abstract Map<Object, Object> getM(Object[] keys) throws Exception;

	public abstract Map<String, String> getM(ArrayList<String> keys) throws Exception;

	public abstract Map<String, Object> getM(List<String> keys) throws Exception;

	/** Removes key and returns its old value (null when absent). */
	public abstract String out(String key) throws Exception;

	public abstract boolean set(String key, String value) throws Exception;

	public abstract boolean setM(Map<Object, Object> m) throws Exception;
}
