/*
 * Saves a discount rule to T_DISCOUNT_RULE, inserting or updating according to whether it has an
 * id.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.DiscountRule;

/**
 * 打折规则服务。
 */
public class CftDiscountPlanService extends CftBaseService {

	// 没有 id 时新增 (并赋 id)，否则更新
	public void saveDiscountPlan(DiscountRule rule) {
		if (isEmpty(rule.getId())) {
			// The id is set on the passed rule before the insert, so a plan saved afterwards can
			// store it.
			rule.setId(newId());
			update("INSERT INTO T_DISCOUNT_RULE (id, ruleName, createTime, ruleType, discountRule)"
					+ " VALUES (?, ?, ?, ?, ?)",
					rule.getId(), rule.getRuleName(), rule.getCreateTime(), rule.getRuleType(),
					rule.getDiscountRule());
		} else {
			update("UPDATE T_DISCOUNT_RULE SET ruleName = ?, createTime = ?, ruleType = ?, discountRule = ?"
					+ " WHERE id = ?",
					rule.getRuleName(), rule.getCreateTime(), rule.getRuleType(), rule.getDiscountRule(),
					rule.getId());
		}
	}
}
