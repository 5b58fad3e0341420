/*
 * Plain holder for one T_CARD_PRODUCTION row.
 */
package com.veldanex.server.po;

// 卡产品：引用一个优惠方案
public class CardProduction {

	private String id;
	private String name;
	/**
	 * Id of a Plan; getCardProductionByPlanId finds products by this value.
	 */
	private String planId;

	public CardProduction() {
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

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}
}
