/*
 * Checks ATUtility's answer ranking on 40 rows that tie often, and checks its text helpers on
 * quotes, backslashes, angle brackets and null input.
 */
package com.pelvelio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.AnsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class ATUtilityTest {

	@Test
	public void sortBotRetRanksByMatchesThenMissesAndLeavesAnsSetAlone() throws Exception {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < 40; i++) {
			// every row ties with many others: a sort that needs a consistent comparator would throw
			rows.add(new Object[] { "a" + i, "d" + i, "" + i, i % 3 == 0 ? "网银 开通 x" : "网银 y z", "Q", 1.5, "k", "p",
					i == 39 ? "tree" : "" });
		}
		HashMap<String, String> words = new HashMap<String, String>();
		words.put("网银", "网银");
		words.put("开通", "开通");
		HashSet<String> ansSet = new HashSet<String>();
		ArrayList ret = ATUtility.sortBotRet(rows, words, ansSet);
		assertEquals(40, ret.size());
		// The ranking must not add anything to the ansSet that is passed in.
		assertTrue(ansSet.isEmpty());
		AnsData first = (AnsData) ret.get(0);
		assertEquals(2, first.matchCount);
		assertEquals("tree", first.treeName);
		assertEquals(1.5, first.ww, 0);
		AnsData last = (AnsData) ret.get(39);
		assertEquals(1, last.matchCount);
		assertEquals(2, last.misCount);
		// Null rows give an empty list, not an exception.
		assertEquals(0, ATUtility.sortBotRet(null, words, ansSet).size());
	}

	@Test
	public void textHelpersKeepSqlLiteralsSafeAndNeverAnswerNull() throws Exception {
		// After replacement, none of the characters ', \, < or > remains anywhere in the result.
		assertFalse(ATUtility.replaceAllXMLKeyWords("a'b\\c<d>").matches(".*['\\\\<>].*"));
		assertFalse(ATUtility.replaceAllXMLKeyWords3("a'b\\c").matches(".*['\\\\].*"));
		assertEquals("", ATUtility.converterToSpell(null));
		assertEquals("wang yin", ATUtility.converterToSpell("网 银"));
		assertEquals("网 银 开", ATUtility.getOneWordStr("网银 开", false));
		assertEquals("", ATUtility.getOneWordStr(null, false));
	}
}
