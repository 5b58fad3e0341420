/*
 * Checks PlanUtil's rule strings: empty or null input, sorting '#'-separated intervals by their
 * numeric start, numbering the sorted intervals as display rows, and deleting one row from the
 * sorted string.
 */
package com.veldanex.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

public class PlanUtilTest {

	// rule strings sorted by start (as numbers), rows "i-start-end-type-value", a row deleted as the views do
	@Test
	public void rowsOrderingAndDeletion() {
		assertEquals(List.of(), PlanUtil.getRuleArrayByOrgStr(null));
		assertEquals(List.of(), PlanUtil.getRuleArrayByOrgStr(""));
		assertEquals("", PlanUtil.buildArraysOrderByInterval(null));
		String rule = PlanUtil.buildArraysOrderByInterval("200-*-2-0.9#0-50-1-20#50-200-1-50");
		// The interval starting at 200 sorts after the one at 50, so the order is numeric, and
		// every interval, the last included, ends with '#'.
		assertEquals("0-50-1-20#50-200-1-50#200-*-2-0.9#", rule);
		List<String> rows = PlanUtil.getRuleArrayByOrgStr(rule);
		assertEquals(List.of("0-0-50-1-20", "1-50-200-1-50", "2-200-*-2-0.9"), rows);
		// substring(2) drops the one-digit index and its dash, which turns row 1 back into
		// '50-200-1-50' before it is cut out of the rule.
		assertEquals("0-50-1-20#200-*-2-0.9#", rule.replace(rows.get(1).substring(2) + "#", ""));
	}
}
