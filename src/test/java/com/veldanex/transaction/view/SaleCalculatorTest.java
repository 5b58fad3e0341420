package com.veldanex.transaction.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.RewardRule;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

public class SaleCalculatorTest {

	static String due(String amount, int rewards, String type, String rule) {
		DiscountRule d = new DiscountRule();
		d.setRuleType(type);
		d.setDiscountRule(rule);
		return SaleCalculator.getDueAmount(new BigDecimal(amount), rewards, d).toString();
	}

	static int points(String paid, String rule) {
		RewardRule r = new RewardRule();
		r.setRewardRule(rule);
		return SaleCalculator.getRewardPoints(new BigDecimal(paid), r);
	}

	// rule type 1 takes the interval by amount: start inclusive, end exclusive, '*' open; fixed off not below 0
	@Test
	public void discountByAmount() {
		String rate = "200-500-2-0.95#";
		// 200 × 0.95 = 190.00, while 199.99 is below the start and 500 is the exclusive end, so
		// both pay in full.
		assertEquals("190.00 199.99 500.00", due("200", 0, "1", rate) + " " + due("199.99", 0, "1", rate) + " "
				+ due("500", 0, "1", rate));
		String fixed = "0-100-1-10#100-*-1-30#";
		// 5 − 10 stops at 0.00, and 100 opens the second interval, so 100 − 30 = 70.00.
		assertEquals("0.00 70.00 970.00", due("5", 0, "1", fixed) + " " + due("100", 0, "1", fixed) + " "
				+ due("1000", 0, "1", fixed));
	}

	// rule type 2 takes the interval by the account's points, not the amount
	@Test
	public void discountByPoints() {
		String rule = "0-100-2-0.9#100-*-2-0.8#";
		// 99 points gives 50 × 0.9 = 45.00, and 100 or 150 points gives 50 × 0.8 = 40.00.
		assertEquals("45.00 40.00 40.00", due("50", 99, "2", rule) + " " + due("50", 100, "2", rule) + " "
				+ due("50", 150, "2", rule));
	}

	// reward type 1 gives fixed points, type 2 the rate rounded down; no rule or an empty one gives nothing
	@Test
	public void rewardsAndNoRule() {
		String rule = "0-100-1-5#100-*-2-0.1#";
		// 109.99 × 0.1 = 10.999 rounds down to 10.
		assertEquals("5 10 10 0 0", points("99.99", rule) + " " + points("100", rule) + " " + points("109.99", rule)
				+ " " + points("50", "") + " " + SaleCalculator.getRewardPoints(BigDecimal.TEN, null));
		// A null rule and an empty rule both leave the amount unchanged, shown with two decimals.
		assertEquals("300.00 300.00", SaleCalculator.getDueAmount(new BigDecimal("300"), 0, null) + " "
				+ due("300", 0, "1", ""));
	}
}
