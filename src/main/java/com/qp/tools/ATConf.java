/*
 * Loads bosh.properties from the Linux path, or else from the Windows path, into pBase. It then
 * copies domain, testType, msgCount, nickMin and nickMax into static fields. Call parseConf before
 * reading these fields.
 */
package com.qp.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ATConf {

	public static Properties pBase = new Properties();

	public static final String BOSH_CONFIG_PROPERTIES = "/mnt/bosh/bosh.properties";
	public static final String BOSH_CONFIG_PROPERTIES2 = "C:/bosh/bosh.properties";

	public static int nickMin = 70000;
	public static int nickMax = 71000;
	public static int msgCount = 500;
	public static String domain;
	public static String testType;

	public static void parseConf() throws Exception {
		BufferedInputStream in = null;
		boolean linuxFg = false;
		try {
			File file = new File(BOSH_CONFIG_PROPERTIES);
			// If neither file exists, linuxFg stays false and opening the Windows path throws
			// FileNotFoundException out of parseConf.
			if (file.exists()) {
				linuxFg = true;
			} else {
				file = new File(BOSH_CONFIG_PROPERTIES2);
				if (file.exists()) {
					linuxFg = false;
				}
			}
		} catch (Exception e) {
			File file = new File(BOSH_CONFIG_PROPERTIES2);
		}
		in = null;
		if (linuxFg)
			in = new BufferedInputStream(new FileInputStream(
					BOSH_CONFIG_PROPERTIES));
		else
			in = new BufferedInputStream(new FileInputStream(
					BOSH_CONFIG_PROPERTIES2));

		try {
			// pBase is static, so a repeated call merges new keys into the earlier ones.
			pBase.load(in);
		} finally {
			in.close();
		}

		
		domain = pBase.getProperty("domain");
		testType = pBase.getProperty("testType");
		String temp = null;
		temp = pBase.getProperty("msgCount");
		// A missing key sets 0 and overrides the default; for example, with no msgCount it becomes
		// 0, not 500. A non-numeric value throws NumberFormatException.
		if (temp != null)
			msgCount = Integer.parseInt(temp);
		else
			msgCount = 0;

		temp = pBase.getProperty("nickMin");
		if (temp != null)
			nickMin = Integer.parseInt(temp);
		else
			nickMin = 0;

		temp = pBase.getProperty("nickMax");
		if (temp != null)
			nickMax = Integer.parseInt(temp);
		else
			nickMax = 0;

	}
}
