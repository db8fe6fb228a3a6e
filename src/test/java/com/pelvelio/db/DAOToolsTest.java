/*
 * Runs DAOTools.execSelectS and ConfInfo.parseConfDB against the configured test databases.
 */
package com.pelvelio.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class DAOToolsTest {

	@Test
	public void aFailedQueryGivesAnEmptyListAndRowsKeepSelectOrder() {
		// A query that fails, here on an unknown table, must give an empty list and must not
		// throw.
		assertEquals(0, DAOTools.execSelectS("select nothing from NoSuchTable", "ZDesk").size());
		ArrayList rows = DAOTools.execSelectS("select 'a', null, 3", "ZQC");
		Object[] row = (Object[]) rows.get(0);
		assertEquals("a", row[0]);
		assertEquals(null, row[1]);
		// The integer is read through Number, so any numeric type the driver returns passes.
		assertEquals(3L, ((Number) row[2]).longValue());
	}

	@Test
	public void parseConfDBLoadsTheSystemRows() throws Exception {
		ConfInfo.parseConfDB();
		// These values come from the system configuration rows of the test database.
		assertEquals("127.0.0.1", ConfInfo.confMapDBConf.get("TTIP"));
		assertEquals("11211", ConfInfo.confMapDBConf.get("TTPort"));
	}
}
