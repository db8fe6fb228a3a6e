/*
 * Stand-in for IK Analyzer's configuration class under the misspelt name the code calls
 * (DefualtConfig); it hands on to the served jar's DefaultConfig.
 */
package org.wltea.analyzer.cfg;

public class DefualtConfig {

	public static Configuration getInstance() {
		return DefaultConfig.getInstance();
	}
}
