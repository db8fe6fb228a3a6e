/*
 * Holds only a shared logger and an empty main method.
 */
package com.pelvelio.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSCI {
	
	public static void main(String[] args) {
		
	}
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
