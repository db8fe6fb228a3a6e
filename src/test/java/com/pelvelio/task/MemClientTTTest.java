package com.pelvelio.task;

import static org.junit.Assert.assertTrue;

import com.qp.tools.MemTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MemClientTTTest {

	@Test
	public void mainPutsAndGetsThroughTheConfiguredServer() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			MemClientTT.main(new String[0]);
		} finally {
			System.setOut(old);
			MemTools.del("test1234");
		}
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").contains("test1234"));
	}
}
