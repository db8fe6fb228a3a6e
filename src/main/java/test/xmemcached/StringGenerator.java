/*
 * Right-pads the number's digits with '0' up to length, e.g. (42, 5) gives "42000".
 */
package test.xmemcached;

public class StringGenerator {

	public static final String generate(int number, int length) {
		StringBuilder sb = new StringBuilder(String.valueOf(number));
		while (sb.length() < length) {
			sb.append("0");
		}
		return sb.toString();
	}
}
