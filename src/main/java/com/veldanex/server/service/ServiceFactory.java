/*
 * Holds one instance of each service, all built when the class is initialized, and returns them
 * through getters so every caller shares the same objects.
 */
package com.veldanex.server.service;

/**
 * 各服务的唯一实例。
 */
public class ServiceFactory {

	/**
	 * Created eagerly in the static initializer; the fields below are built in declaration order
	 * while this constructor runs.
	 */
	private static final ServiceFactory instance = new ServiceFactory();

	private final CftAccountService cftAccountService = new CftAccountService();
	private final CftCardInfoService cftCardInfoService = new CftCardInfoService();
	private final CftCardProductService cftCardProductService = new CftCardProductService();
	private final CftPlanService cftPlanService = new CftPlanService();
	private final CftRewardService cftRewardService = new CftRewardService();
	/**
	 * DiscountRuleService reaches this instance through getInstance at save time, so both share
	 * it.
	 */
	private final CftDiscountPlanService cftDiscountPlanService = new CftDiscountPlanService();
	private final DiscountRuleService discountRuleService = new DiscountRuleService();
	private final CftOperatorService cftOperatorService = new CftOperatorService();

	/**
	 * Private, so getInstance is the only way to reach the services.
	 */
	private ServiceFactory() {
	}

	public static ServiceFactory getInstance() {
		return instance;
	}

	public CftAccountService getCftAccountService() {
		return cftAccountService;
	}

	public CftCardInfoService getCftCardInfoService() {
		return cftCardInfoService;
	}

	public CftCardProductService getCftCardProductService() {
		return cftCardProductService;
	}

	public CftPlanService getCftPlanService() {
		return cftPlanService;
	}

	public CftRewardService getCftRewardService() {
		return cftRewardService;
	}

	public CftDiscountPlanService getCftDiscountPlanService() {
		return cftDiscountPlanService;
	}

	public DiscountRuleService getDiscountRuleService() {
		return discountRuleService;
	}

	public CftOperatorService getCftOperatorService() {
		return cftOperatorService;
	}
}
