package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import com.pelvelio.servlet.MainOutput;

import org.junit.Test;

public class OpenOfficTestMainTest {

	@Test
	public void decodedTextKeepsItsEncodingThroughTheCharsetChecks() throws Exception {
		String out = MainOutput.of(() -> OpenOfficTest.main(new String[0]));
		assertTrue(out, out.contains(" 22 GB2312  toGBK  GB2312\n") && out.contains(" 33 UTF-8  toUTF UTF-8\n")
				&& out.contains(" 77 UTF-8  toGBK UTF-8\n"));
	}
}
