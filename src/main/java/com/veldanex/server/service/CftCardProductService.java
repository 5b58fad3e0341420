/*
 * Lists the card products that refer to a given plan id, sorted by name; the list is empty when
 * none do.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CardProduction;

import java.util.List;

/**
 * 卡产品服务。
 */
public class CftCardProductService extends CftBaseService {

	// 使用该方案的卡产品
	public List<CardProduction> getCardProductionByPlanId(String planId) {
		return queryList(CardProduction.class,
				"SELECT * FROM T_CARD_PRODUCTION WHERE planId = ? ORDER BY name", planId);
	}
}
