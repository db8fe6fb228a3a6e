/*
 * Checks that AnsData with equal treeName put the higher ww first, and that compareTo answers with
 * opposite signs in the two directions.
 */
package com.pelvelio.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnsDataTest {

	@Test
	public void tiedAnswersWithTreeNamesOrderBothWays() {
		AnsData a = new AnsData(), b = new AnsData();
		a.treeName = b.treeName = "tree";
		a.ww = 2;
		b.ww = 1;
		assertEquals(-1, a.compareTo(b));
		assertEquals(1, b.compareTo(a));
	}
}
