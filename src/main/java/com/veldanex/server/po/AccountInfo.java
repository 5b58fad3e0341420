/*
 * Plain holder for one account row as read from and written to T_ACCOUNT by the services.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

// 卡账户：余额、积分、消费合计、状态("0" 正常, "1" 锁定)与有效期(yyyy-MM-dd)
public class AccountInfo {

	/**
	 * Empty or null means not yet saved, and saveAccountInfo then inserts the row and assigns an
	 * id.
	 */
	private String id;
	/**
	 * Joined to Card.cardNum when accounts are listed together with their cards.
	 */
	private String accountNo;
	/**
	 * A primitive, so a NULL column reads as 0.
	 */
	private int rewards;
	/**
	 * The money fields stay null when their columns are NULL.
	 */
	private BigDecimal amount;
	private BigDecimal totalTransAmt;
	private BigDecimal cardTransAmt;
	private BigDecimal cashTransAmt;
	/**
	 * Values match those of ComboItemList.getAccountInfoStatus.
	 */
	private String status;
	private String deadLine;

	public AccountInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public int getRewards() {
		return rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getTotalTransAmt() {
		return totalTransAmt;
	}

	public void setTotalTransAmt(BigDecimal totalTransAmt) {
		this.totalTransAmt = totalTransAmt;
	}

	public BigDecimal getCardTransAmt() {
		return cardTransAmt;
	}

	public void setCardTransAmt(BigDecimal cardTransAmt) {
		this.cardTransAmt = cardTransAmt;
	}

	public BigDecimal getCashTransAmt() {
		return cashTransAmt;
	}

	public void setCashTransAmt(BigDecimal cashTransAmt) {
		this.cashTransAmt = cashTransAmt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}
}
