package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OpenOfficTestMainTest {

	@Test
	public void decodedTextKeepsItsEncodingThroughTheCharsetChecks() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			OpenOfficTest.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out, out.contains(" 22 GB2312  toGBK  GB2312\n") && out.contains(" 33 UTF-8  toUTF UTF-8\n")
				&& out.contains(" 77 UTF-8  toGBK UTF-8\n"));
	}
}
