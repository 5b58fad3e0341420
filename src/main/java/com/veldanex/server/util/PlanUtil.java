/*
 * Edits rule strings made of '#'-ended entries: it lists them with position prefixes, removes one
 * entry by such a listed row, and re-sorts the entries by their numeric start.
 */
package com.veldanex.server.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 规则串的处理。规则串由若干 "start-end-type-value" 组成，每项以 '#' 结尾，end 为 '*' 表示无上限。
 */
public class PlanUtil {

	private PlanUtil() {
	}

	/**
	 * 每项一行，前缀为它在串中的序号 (从 0 起) 和 '-'，如 "0-0-50-1-20"。null 或空串得空列表。
	 */
	public static List<String> getRuleArrayByOrgStr(String orgStr) {
		List<String> list = new ArrayList<String>();
		if (orgStr == null || orgStr.length() == 0) {
			return list;
		}
		String[] rules = orgStr.split("#");
		// i counts every piece, empty ones too, so "a##b#" gives "0-a" and "2-b"; split drops only
		// trailing empty pieces.
		for (int i = 0; i < rules.length; i++) {
			if (rules[i].length() > 0) {
				list.add(i + "-" + rules[i]);
			}
		}
		return list;
	}

	/**
	 * 去掉 getRuleArrayByOrgStr 所得一行的序号前缀，从串中删去与它相同的完整一项 (只删一次)。
	 */
	public static String removeRuleByRow(String orgStr, String row) {
		String rule = "#" + row.split("-", 2)[1] + "#";
		// The row must contain a '-'. Prefixing '#' gives the first entry a leading delimiter, and
		// quote makes '*' literal. For example, row "0-0-50-1-20" on "0-50-1-20#50-*-2-0.9#"
		// replaces "#0-50-1-20#" with "#", and substring(1) leaves "50-*-2-0.9#".
		return ("#" + orgStr).replaceFirst(Pattern.quote(rule), "#").substring(1);
	}

	/**
	 * 按区间起点 (数值) 排序后重新拼接，每项以 '#' 结尾；最后一项可以没有 '#'，空项被丢弃。
	 */
	public static String buildArraysOrderByInterval(String orgStr) {
		List<String> rules = new ArrayList<String>();
		if (orgStr != null) {
			for (String rule : orgStr.split("#")) {
				if (rule.trim().length() > 0) {
					rules.add(rule);
				}
			}
		}
		// 稳定排序，起点相同的保持原顺序
		Collections.sort(rules, new Comparator<String>() {
			public int compare(String r1, String r2) {
				return Double.compare(startOf(r1), startOf(r2));
			}
		});
		StringBuffer result = new StringBuffer();
		for (String rule : rules) {
			result.append(rule).append("#");
		}
		return result.toString();
	}

	// 区间起点，不是数字时排在最后
	private static double startOf(String rule) {
		try {
			return Double.parseDouble(rule.split("-")[0].trim());
		} catch (NumberFormatException e) {
			// An empty or non-numeric start lands here and sorts after every number.
			return Double.MAX_VALUE;
		}
	}
}
