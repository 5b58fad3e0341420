/*
 * Saves a DiscountRule by handing it to the shared CftDiscountPlanService, so both entry points
 * write alike.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.DiscountRule;

/**
 * 打折规则的另一个入口 (PlanDialog 用)，与 CftDiscountPlanService 保存同一样东西。
 */
public class DiscountRuleService extends CftBaseService {

	public void saveOrUpdate(DiscountRule rule) {
		ServiceFactory.getInstance().getCftDiscountPlanService().saveDiscountPlan(rule);
	}
}
