/*
 * Reads zdesk.properties from the classpath once, when the class is first used, into pBase, which
 * proerties also names. The database settings in confMapDBConf are filled only when parseConfDB is
 * called. TTClientXmemcache also reads and writes confMapDBConf.
 */
package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration: the local settings file zdesk.properties (pBase, proerties) and the
 * ZDesk DataItemAllocation rows with bItem='system' (confMapDBConf).
 */
public class ConfInfo {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public static final String CONF_FILE = "/zdesk.properties";

	public static Properties pBase = new Properties();

	/**
	 * proerties is the same object as pBase, not a copy, so a setting loaded or changed through
	 * either is seen through both.
	 */
	public static Properties proerties = pBase;

	public static Map<String, String> confMapDBConf = Collections.synchronizedMap(new HashMap<String, String>());

	public static Map dynamicFields = Collections.synchronizedMap(new HashMap());

	static {
		try {
			InputStream in = ConfInfo.class.getResourceAsStream(CONF_FILE);
			// If the file is absent, in is null and load throws; the exception is logged and pBase
			// stays empty, so every lookup answers null.
			pBase.load(in);
			in.close();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		dynamicFields.put("sgNameMap", new HashMap<String, String>());
	}

	public static void parseConfDB() throws Exception {
		ArrayList rows = DAOTools.execSelectS("select peizhiItem,peizhiItemValue from DataItemAllocation where bItem='system'", "ZDesk");
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.get(i);
			// Rows with a null key are skipped, and a null value is stored as null. A repeated key
			// keeps the last row's value. A failed query yields no rows, so earlier entries stay.
			if (row[0] != null) {
				confMapDBConf.put(String.valueOf(row[0]), row[1] == null ? null : String.valueOf(row[1]));
			}
		}
		LogUtil.debug("parseConfDB " + confMapDBConf, SKIP_Logger);
	}
}
