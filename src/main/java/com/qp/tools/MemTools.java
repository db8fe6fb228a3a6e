package com.qp.tools;

import com.pelvelio.db.TTQueue;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.TTClientXmemcache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static access to the key-value store (memcached protocol); keys as in TTQueue's MEMCACHE_* names.
 * The client connects on init() or on the first call, to the host the loaded settings name.
 */
public class MemTools {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	private static TTClientXmemcache mClient = new TTClientXmemcache(null);

	/**
	 * Connects now (again, if already connected).
	 */
	public static void init() throws Exception {
		if (!mClient.buildTT("")) {
			LogUtil.error("MemTools init: no key-value server", SKIP_Logger);
		}
	}

	/**
	 * The value of key, null when absent.
	 */
	public static String get(String key) throws Exception {
		return mClient.get(key);
	}

	public static void set(String key, String value) throws Exception {
		mClient.set(key, value);
	}

	public static void del(String key) throws Exception {
		mClient.out(key);
	}

	/**
	 * Ends a conversation's cache state: the openId's _ZSP_ID, _ZSP_STATUS, _ZSP_TIMESTAMP and
	 * _ZSP_TIMEOUTALERT keys and the colineNo's _ZSP_SSCNUM_OPENID key. A null or empty id is
	 * skipped. delMemo changes nothing here (its extra effect is not known).
	 */
	public static void cleanCoAll(String openId, String colineNo, boolean delMemo) throws Exception {
		if (openId != null && openId.length() > 0) {
			del(openId + TTQueue.MEMCACHE_SPLITOR_ID);
			del(openId + TTQueue.MEMCACHE_SPLITOR_STATUS);
			del(openId + TTQueue.MEMCACHE_SPLITOR_TIMESTAMP);
			del(openId + TTQueue.MEMCACHE_SPLITOR_TIMEOUT_ALERT);
		}
		if (colineNo != null && colineNo.length() > 0) {
			del(colineNo + TTQueue.MEMCACHE_SPLITOR_SSCNUM_OPENID);
		}
	}
}
