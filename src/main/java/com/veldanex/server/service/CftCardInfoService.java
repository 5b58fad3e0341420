/*
 * Looks up a card by its number, returning the first matching T_CARD row, or null when none
 * matches.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Card;

import java.util.List;

/**
 * 卡服务。
 */
public class CftCardInfoService extends CftBaseService {

	// 按卡号查卡，没有时返回 null
	public Card getCardByNum(String cardNum) {
		List<Card> list = queryList(Card.class, "SELECT * FROM T_CARD WHERE cardNum = ?", cardNum);
		return list.isEmpty() ? null : list.get(0);
	}
}
