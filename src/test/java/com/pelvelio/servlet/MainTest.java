/*
 * Runs Main.main, which must add one ZBotQCount row for its fixed question. It must also print the
 * segmented words of a phrase, separated by spaces, followed by "false false".
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.DAOTools;

import org.junit.Test;

public class MainTest {

	static long count() {
		Object[] row = (Object[]) DAOTools.execSelectS("select count(*) from ZBotQCount where descc='中国银行借记卡有什么功能'", "ZDesk").get(0);
		return ((Number) row[0]).longValue();
	}

	@Test
	public void insertsItsRowAndPrintsTheSegmentedWords() throws Exception {
		long before = count();
		String out = MainOutput.of(() -> Main.main(new String[0]));
		assertEquals(before + 1, count());
		assertTrue(out, out.contains("企业 网银 \n"));
		assertTrue(out, out.contains("false false"));
	}
}
