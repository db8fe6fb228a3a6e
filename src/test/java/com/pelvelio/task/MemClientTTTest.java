package com.pelvelio.task;

import static org.junit.Assert.assertTrue;

import com.pelvelio.servlet.MainOutput;
import com.qp.tools.MemTools;

import org.junit.Test;

public class MemClientTTTest {

	@Test
	public void mainPutsAndGetsThroughTheConfiguredServer() throws Exception {
		String out;
		try {
			out = MainOutput.of(() -> MemClientTT.main(new String[0]));
		} finally {
			MemTools.del("test1234");
		}
		assertTrue(out, out.contains("test1234"));
	}
}
