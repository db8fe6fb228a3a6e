/*
 * Computes the logarithm of value in any base via natural logs, as a float.
 */
package com.pelvelio.tools;

public class Log {
	public static float log(float value, float base) {
		return (float) (Math.log(value) / Math.log(base));
	}
}
