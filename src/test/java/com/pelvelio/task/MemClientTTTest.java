/*
 * Runs MemClientTT's main against the configured server, and checks that set returns false when
 * the TT port in the shared ConfInfo.confMapDBConf is set to 1 and TTIPNow is removed. The
 * original values are put back afterwards.
 */
package com.pelvelio.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.servlet.MainOutput;
import com.qp.tools.MemTools;

import java.util.Map;

import org.junit.Test;

public class MemClientTTTest {

	@Test
	public void mainPutsAndGetsThroughTheConfiguredServer() throws Exception {
		String out;
		try {
			// MainOutput.of captures what main prints, and the finally block removes key test1234
			// even if main throws.
			out = MainOutput.of(() -> MemClientTT.main(new String[0]));
		} finally {
			MemTools.del("test1234");
		}
		assertTrue(out, out.contains("test1234"));
	}

	@Test
	public void aSetThatFailsOnBothHostsReturnsFalse() throws Exception {
		MemClientTT.initMe();
		Map<String, String> conf = ConfInfo.confMapDBConf;
		String port = conf.get("TTPort"), now = conf.remove("TTIPNow");
		conf.put("TTPort", "1");
		try {
			assertFalse(new MemClientTT().set("test1235", "test1235"));
		} finally {
			// Restores the port and TTIPNow, or leaves TTIPNow absent if it was absent before,
			// because later tests read the same map.
			conf.put("TTPort", port);
			conf.remove("TTIPNow");
			if (now != null) {
				conf.put("TTIPNow", now);
			}
		}
	}
}
