/*
 * Calls the label providers directly, without widgets: columns 1 to 4 of a plan row, and columns 1
 * to 5 of an interval row for both the reward and the discount tables.
 */
package com.veldanex.account.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;

import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.junit.jupiter.api.Test;

public class PlanLabelProviderTest {

	// the plan row's texts, the rule type named or "not set"
	@Test
	public void planColumns() {
		Plan plan = new Plan();
		plan.setId("pl-lp");
		plan.setName("PLlp");
		plan.setCreateTime("2026-01-02");
		PlanTableLabelProvider lp = new PlanTableLabelProvider();
		assertEquals(List.of("pl-lp", "PLlp", "未设置打折方案", "2026-01-02"),
				List.of(lp.getColumnText(plan, 1), lp.getColumnText(plan, 2), lp.getColumnText(plan, 3), lp.getColumnText(plan, 4)));
		// An empty rule shows the same text as no rule; only rule types 1 and 2 get their own
		// names.
		plan.setDiscountRule(new DiscountRule());
		assertEquals("未设置打折方案", lp.getColumnText(plan, 3));
		plan.getDiscountRule().setRuleType("1");
		assertEquals("根据消费区间进行打折", lp.getColumnText(plan, 3));
		plan.getDiscountRule().setRuleType("2");
		assertEquals("根据积分区间进行打折", lp.getColumnText(plan, 3));
	}

	// an interval row "i-start-end-type-value" in the reward and discount tables
	@Test
	public void intervalColumns() {
		for (ITableLabelProvider lp : List.of(new RewardDetailTableLabelProvider(), new DiscountDetailTableLabelProvider())) {
			// The row text splits on '-' into index, start, end (* for no upper end), type and
			// value, so here column 4 names type 2.
			String row = "1-50-*-2-0.5";
			assertEquals(List.of("1", "50", "*", "按比率计算", "0.5"), List.of(lp.getColumnText(row, 1),
					lp.getColumnText(row, 2), lp.getColumnText(row, 3), lp.getColumnText(row, 4), lp.getColumnText(row, 5)));
			// Type 1 gets its own name, while type 3 has no name and shows a plain -.
			assertEquals("按定额计算", lp.getColumnText("0-0-50-1-20", 4));
			assertEquals("-", lp.getColumnText("0-0-50-3-20", 4));
		}
	}
}
