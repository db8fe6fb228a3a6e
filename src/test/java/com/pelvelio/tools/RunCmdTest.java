/*
 * Expects execCmd2 to return all 50000 lines of seq, from first to last, within the timeout.
 */
package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunCmdTest {

	@Test(timeout = 30000)
	public void execCmd2ReadsALongOutputToItsEnd() throws Exception {
		String out = RunCmd.execCmd2("seq 1 50000");
		assertTrue(out.startsWith("1\n2\n") && out.endsWith("\n50000\n"));
	}
}
