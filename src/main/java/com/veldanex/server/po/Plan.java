/*
 * Plain holder for one T_PLAN row together with its reward and discount rules, which stay null
 * when the plan refers to none.
 */
package com.veldanex.server.po;

// 优惠方案：一个积分规则与一个打折规则(均可为空)，按 id 判等
public class Plan {

	private String id;
	private String name;
	private String createTime;
	/**
	 * Only this rule's id is written to T_PLAN by savePlan; the rule itself is saved separately.
	 */
	private RewardRule rewardRule;
	private DiscountRule discountRule;

	public Plan() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public RewardRule getRewardRule() {
		return rewardRule;
	}

	public void setRewardRule(RewardRule rewardRule) {
		this.rewardRule = rewardRule;
	}

	public DiscountRule getDiscountRule() {
		return discountRule;
	}

	public void setDiscountRule(DiscountRule discountRule) {
		this.discountRule = discountRule;
	}

	// PlanView 重新加载列表后用 indexOf 找回同一方案
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Plan)) {
			return false;
		}
		// 未保存(无 id)的方案只等于自身
		return id != null && id.equals(((Plan) obj).id);
	}

	public int hashCode() {
		// Consistent with equals: plans with equal ids hash alike, and plans with a null id all
		// hash to 0 yet each equals only itself.
		return id == null ? 0 : id.hashCode();
	}
}
