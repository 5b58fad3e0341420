package com.veldanex.transaction.view;

import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.RewardRule;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

/**
 * 消费计算：按方案的打折规则算应付金额，按积分规则算赠送积分。
 * Rule strings are entries start-end-type-value each ended by '#', '*' as end means no upper
 * bound, and an entry covers start <= x < end.
 */
public class SaleCalculator {

	// 应付金额: 规则类型1按消费金额取区间, 类型2按账户积分取区间
	public static BigDecimal getDueAmount(BigDecimal amount, int rewards, DiscountRule rule) {
		// Rounded first, so the type 1 interval lookup uses the two-decimal amount.
		BigDecimal due = amount.setScale(2, RoundingMode.HALF_UP);
		if (rule == null) {
			return due;
		}
		String[] entry = null;
		if ("1".equals(rule.getRuleType())) {
			entry = findEntry(rule.getDiscountRule(), due);
		} else if ("2".equals(rule.getRuleType())) {
			// Type 2 picks the interval by the account's points, but the discount is still applied
			// to the amount.
			entry = findEntry(rule.getDiscountRule(), new BigDecimal(rewards));
		}
		// An unknown rule type or no matching interval leaves the full amount.
		if (entry == null) {
			return due;
		}
		BigDecimal value = new BigDecimal(entry[3]);
		if ("1".equals(entry[2])) {
			// 定额: 减去该金额, 不低于0
			due = due.subtract(value).max(BigDecimal.ZERO);
		} else if ("2".equals(entry[2])) {
			// 比率: 金额乘以比率
			due = due.multiply(value);
		}
		// Example: 100.00 with ratio 0.85 gives 85.0000, which rounds to 85.00.
		return due.setScale(2, RoundingMode.HALF_UP);
	}

	// 赠送积分: 按实付金额取区间, 类型1为定额积分, 类型2为金额乘以比率向下取整
	public static int getRewardPoints(BigDecimal paid, RewardRule rule) {
		if (rule == null) {
			return 0;
		}
		String[] entry = findEntry(rule.getRewardRule(), paid);
		if (entry == null) {
			return 0;
		}
		BigDecimal value = new BigDecimal(entry[3]);
		if ("1".equals(entry[2])) {
			// Fixed points ignore the paid amount. For type 2, 85.00 at ratio 0.1 gives 8.5,
			// rounded down to 8.
			return value.intValue();
		} else if ("2".equals(entry[2])) {
			return paid.multiply(value).setScale(0, RoundingMode.DOWN).intValue();
		}
		return 0;
	}

	// 找到 start <= x < end 的区间, 返回 {start, end, type, value}, 没有则返回null
	private static String[] findEntry(String ruleStr, BigDecimal x) {
		if (StringUtils.isBlank(ruleStr)) {
			return null;
		}
		String[] entries = ruleStr.split("#");
		for (int i = 0; i < entries.length; i++) {
			// An entry must split into exactly four parts, so a negative number cannot be written
			// in it.
			String[] entry = entries[i].trim().split("-");
			if (entry.length != 4) {
				continue;
			}
			try {
				if (x.compareTo(new BigDecimal(entry[0])) < 0) {
					continue;
				}
				if (!"*".equals(entry[1]) && x.compareTo(new BigDecimal(entry[1])) >= 0) {
					continue;
				}
				// Parsed only to reject entries whose value is not a number. The first valid
				// matching entry wins.
				new BigDecimal(entry[3]);
			} catch (NumberFormatException e) {
				// 格式不对的区间跳过
				continue;
			}
			return entry;
		}
		return null;
	}
}
