package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.DAOTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

	static long count() {
		Object[] row = (Object[]) DAOTools.execSelectS("select count(*) from ZBotQCount where descc='中国银行借记卡有什么功能'", "ZDesk").get(0);
		return ((Number) row[0]).longValue();
	}

	@Test
	public void insertsItsRowAndPrintsTheSegmentedWords() throws Exception {
		long before = count();
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		assertEquals(before + 1, count());
		assertTrue(out, out.contains("企业 网银 \n"));
		assertTrue(out, out.contains("false false"));
	}
}
