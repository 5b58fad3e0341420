/*
 * Plain holder for one T_DISCOUNT_RULE row, also built from the d-prefixed columns when a plan is
 * loaded with its rules.
 */
package com.veldanex.server.po;

// 打折规则：ruleType "1" 按消费区间, "2" 按积分区间；discountRule 为区间串
public class DiscountRule {

	/**
	 * Empty or null until saveDiscountPlan inserts the row and assigns one; a plan can only store
	 * this rule's id after that.
	 */
	private String id;
	private String ruleName;
	private String createTime;
	private String ruleType;
	private String discountRule;

	public DiscountRule() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getDiscountRule() {
		return discountRule;
	}

	public void setDiscountRule(String discountRule) {
		this.discountRule = discountRule;
	}
}
