/*
 * Static factories for combo box choices as text-value pairs, plus a reverse lookup from a card
 * use value to its text.
 */
package com.veldanex.server.common;

import org.eclipse.swt.widgets.ComboItem;

/**
 * 下拉框的选项 (显示文字, 值)。每次调用返回新数组。
 */
public class ComboItemList {

	private ComboItemList() {
	}

	// 卡用途，第一项"全部"的值为空 (查询时不加条件)
	public static ComboItem[] getCardUses() {
		return new ComboItem[] {
				new ComboItem("全部", ""),
				new ComboItem("消费卡", "1"),
				new ComboItem("餐饮卡", "2"),
		};
	}

	// 卡用途的显示文字，未知时为 ""
	public static String getCardUseById(String id) {
		// Returning early means the "全部" entry, whose value is empty, is never the answer; for
		// example "2" gives "餐饮卡" while "" gives "".
		if (id == null || id.length() == 0) {
			return "";
		}
		// Builds a fresh array on each call and compares values with equals, so matching is exact
		// and case-sensitive.
		ComboItem[] items = getCardUses();
		for (int i = 0; i < items.length; i++) {
			if (id.equals(items[i].getValue())) {
				return items[i].getText();
			}
		}
		return "";
	}

	// 账户状态
	public static ComboItem[] getAccountInfoStatus() {
		return new ComboItem[] {
				new ComboItem("全部", ""),
				new ComboItem("正常", "0"),
				new ComboItem("锁定", "1"),
		};
	}

	// 打折规则计算方式，第一项为空 (未选择)
	public static ComboItem[] getDiscountRuleType() {
		return new ComboItem[] {
				new ComboItem("", ""),
				new ComboItem("根据消费区间进行打折", "1"),
				new ComboItem("根据积分区间进行打折", "2"),
		};
	}

	// 区间的计算规则：下标 0 为类型 1，下标 1 为类型 2
	public static ComboItem[] getPlanType() {
		return new ComboItem[] {
				new ComboItem("按定额计算", "1"),
				new ComboItem("按比率计算", "2"),
		};
	}
}
