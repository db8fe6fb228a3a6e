package com.pelvelio.tools;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a password into the text the settings keep: a random salt and SHA-256(salt, password), in hex.
 * One-way: the text cannot be turned back into the password.
 */
public class CryptoTools2 {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	private static SecureRandom random = new SecureRandom();

	public String encode(String s) throws Exception {
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(salt);
		return hex(salt) + hex(md.digest(s.getBytes("UTF-8")));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
