/*
 * Lists, saves, finds by name and deletes plans, always reading them through PLAN_SELECT so each
 * Plan carries its reward and discount rules. Saving writes only the rules' ids, so the rules must
 * be saved by their own services first. Deleting a plan also deletes the rules it refers to.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠方案服务。查出的方案都带着它的积分规则与打折规则。
 */
public class CftPlanService extends CftBaseService {

	// 方案列表可排序的字段 (PlanView 列头的常量)，discountRule 按打折规则类型排
	private static final String[][] SORT_COLUMNS = {
			{ "name", "p.name" },
			{ "discountRule", "d.ruleType" },
			{ "createTime", "p.createTime" },
	};

	public List<?> findList(Map<String, String> queryMap, Map<String, String> po) {
		StringBuffer sql = new StringBuffer(PLAN_SELECT + " WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (queryMap != null) {
			addCondition(sql, params, "p.name LIKE ? ESCAPE '\\'", contains(queryMap.get("name")));
			// A plan without a discount rule has a NULL d.ruleType and so drops out whenever this
			// filter is set.
			addCondition(sql, params, "d.ruleType = ?", emptyToNull(queryMap.get("discountRule")));
		}
		// Creation time first, then name and id, gives a fixed order even when times are equal.
		sql.append(orderBy(po, SORT_COLUMNS, "p.createTime, p.name, p.id"));
		return queryList(Plan.class, sql.toString(), params.toArray());
	}

	/**
	 * 没有 id 时新增 (并赋 id)，否则更新；保存两个规则的 id (规则须先保存)。
	 */
	public void savePlan(Plan plan) {
		// A missing rule is stored as NULL in its id column.
		String rewardRuleId = plan.getRewardRule() == null ? null : plan.getRewardRule().getId();
		String discountRuleId = plan.getDiscountRule() == null ? null : plan.getDiscountRule().getId();
		if (isEmpty(plan.getId())) {
			plan.setId(newId());
			update("INSERT INTO T_PLAN (id, name, createTime, rewardRuleId, discountRuleId) VALUES (?, ?, ?, ?, ?)",
					plan.getId(), plan.getName(), plan.getCreateTime(), rewardRuleId, discountRuleId);
		} else {
			update("UPDATE T_PLAN SET name = ?, createTime = ?, rewardRuleId = ?, discountRuleId = ? WHERE id = ?",
					plan.getName(), plan.getCreateTime(), rewardRuleId, discountRuleId, plan.getId());
		}
	}

	/**
	 * 删除方案时连同它的积分规则和打折规则一起删除。
	 */
	public void remove(Object o) {
		if (!(o instanceof Plan)) {
			super.remove(o);
			return;
		}
		Plan plan = (Plan) o;
		// 以库中记录的规则为准
		Plan stored = find(Plan.class, plan.getId());
		if (stored != null) {
			plan = stored;
		}
		RewardRule reward = plan.getRewardRule();
		if (reward != null) {
			super.remove(reward);
		}
		DiscountRule discount = plan.getDiscountRule();
		if (discount != null) {
			super.remove(discount);
		}
		super.remove(plan);
	}

	// 名称完全相同的方案
	public List<Plan> getPlanListByName(String name) {
		return queryList(Plan.class, PLAN_SELECT + " WHERE p.name = ? ORDER BY p.createTime, p.id", name);
	}
}
