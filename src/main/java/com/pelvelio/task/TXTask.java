package com.pelvelio.task;

import com.pelvelio.db.TXInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logged-in IM accounts by number.
 */
public class TXTask {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public static Map<String, TXInfo> allTXMap = new ConcurrentHashMap<String, TXInfo>();
}
