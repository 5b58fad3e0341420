/*
 * Plain holder for one T_CARD row.
 */
package com.veldanex.server.po;

// 卡：卡号即账户号，用途与所属卡产品
public class Card {

	private String id;
	/**
	 * Matched against AccountInfo.accountNo by the account list join.
	 */
	private String cardNum;
	/**
	 * Holds one of the values from ComboItemList.getCardUses; getCardUseById turns it into display
	 * text.
	 */
	private String useTypeId;
	/**
	 * Refers to a CardProduction id.
	 */
	private String cardProductionId;

	public Card() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getUseTypeId() {
		return useTypeId;
	}

	public void setUseTypeId(String useTypeId) {
		this.useTypeId = useTypeId;
	}

	public String getCardProductionId() {
		return cardProductionId;
	}

	public void setCardProductionId(String cardProductionId) {
		this.cardProductionId = cardProductionId;
	}
}
