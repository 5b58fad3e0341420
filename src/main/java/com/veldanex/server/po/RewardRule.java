/*
 * Plain holder for one T_REWARD_RULE row, also built from the r-prefixed columns when a plan is
 * loaded with its rules.
 */
package com.veldanex.server.po;

// 积分规则：rewardRule 为区间串 start-end-type-value#...
public class RewardRule {

	private String id;
	private String ruleName;
	private String createTime;
	/**
	 * The services store and read this back as one unchanged string.
	 */
	private String rewardRule;

	public RewardRule() {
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

	public String getRewardRule() {
		return rewardRule;
	}

	public void setRewardRule(String rewardRule) {
		this.rewardRule = rewardRule;
	}
}
