/*
 * Queries accounts joined to their cards for the account list, with optional filters and sorting,
 * and saves or looks up single accounts. findList builds its SQL and bound parameters through the
 * base class helpers. The overridden mapRow turns each joined row into a pair holding the
 * AccountInfo and its Card.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账户服务。列表的每行为 Object[]{AccountInfo, Card}。
 */
public class CftAccountService extends CftBaseService {

	// 账户列表可排序的字段 (AccountInfoView 列头的常量)
	private static final String[][] SORT_COLUMNS = {
			{ "a.accountNo", "a.accountNo" },
			{ "c.useTypeId", "c.useTypeId" },
			{ "a.rewards", "a.rewards" },
			{ "a.amount", "a.amount" },
			{ "a.totalTransAmt", "a.totalTransAmt" },
			{ "a.cardTransAmt", "a.cardTransAmt" },
			{ "a.cashTransAmt", "a.cashTransAmt" },
			{ "a.status", "a.status" },
	};

	/**
	 * A filter is added only when its map value is present; for example accountNo "12_3" with
	 * rewardStart "10" appends "AND a.accountNo LIKE ? ESCAPE '\'" bound to "%12\_3%", then "AND
	 * a.rewards >= ?" bound to 10, in that order.
	 */
	public List<?> findList(Map<String, String> queryMap, Map<String, String> po) {
		StringBuffer sql = new StringBuffer("SELECT a.*, c.id AS cardId, c.cardNum, c.useTypeId, c.cardProductionId"
				+ " FROM T_ACCOUNT a JOIN T_CARD c ON a.accountNo = c.cardNum WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (queryMap != null) {
			addCondition(sql, params, "a.accountNo LIKE ? ESCAPE '\\'", contains(queryMap.get("accountNo")));
			// The subjectId key filters on the card's use type.
			addCondition(sql, params, "c.useTypeId = ?", emptyToNull(queryMap.get("subjectId")));
			addCondition(sql, params, "a.status = ?", emptyToNull(queryMap.get("status")));
			// 区间均含两端
			addCondition(sql, params, "a.rewards >= ?", toInt(queryMap.get("rewardStart")));
			addCondition(sql, params, "a.rewards <= ?", toInt(queryMap.get("rewardEnd")));
			addCondition(sql, params, "a.amount >= ?", toDecimal(queryMap.get("amountStart")));
			addCondition(sql, params, "a.amount <= ?", toDecimal(queryMap.get("amountEnd")));
			addCondition(sql, params, "a.totalTransAmt >= ?", toDecimal(queryMap.get("transAmtStart")));
			addCondition(sql, params, "a.totalTransAmt <= ?", toDecimal(queryMap.get("transAmtEnd")));
		}
		// Sorting defaults to account number, which also breaks ties after a chosen column.
		sql.append(orderBy(po, SORT_COLUMNS, "a.accountNo"));
		return queryList(Object[].class, sql.toString(), params.toArray());
	}

	/**
	 * 没有 id 时新增 (并赋 id)，否则更新。
	 */
	public void saveAccountInfo(AccountInfo a) {
		// On insert the new id is set on the passed object, so the caller holds it afterwards.
		if (isEmpty(a.getId())) {
			a.setId(newId());
			update("INSERT INTO T_ACCOUNT (id, accountNo, rewards, amount, totalTransAmt, cardTransAmt,"
					+ " cashTransAmt, status, deadLine) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					a.getId(), a.getAccountNo(), a.getRewards(), a.getAmount(),
					a.getTotalTransAmt(), a.getCardTransAmt(),
					a.getCashTransAmt(), a.getStatus(), a.getDeadLine());
		} else {
			update("UPDATE T_ACCOUNT SET accountNo = ?, rewards = ?, amount = ?, totalTransAmt = ?,"
					+ " cardTransAmt = ?, cashTransAmt = ?, status = ?, deadLine = ? WHERE id = ?",
					a.getAccountNo(), a.getRewards(), a.getAmount(),
					a.getTotalTransAmt(), a.getCardTransAmt(),
					a.getCashTransAmt(), a.getStatus(), a.getDeadLine(), a.getId());
		}
	}

	public AccountInfo getAccountInfoByAccountNo(String accountNo) {
		List<AccountInfo> list = queryList(AccountInfo.class,
				"SELECT * FROM T_ACCOUNT WHERE accountNo = ?", accountNo);
		// If several accounts share the number, the first row returned is used.
		return list.isEmpty() ? null : list.get(0);
	}

	// 列表行：账户及其卡 (卡的 id 以 cardId 查出)
	protected Object mapRow(Class<?> cls, ResultSet rs) throws SQLException {
		if (cls == Object[].class) {
			Card card = new Card();
			// Read through the cardId alias because a.* already supplies the id column for the
			// account.
			card.setId(rs.getString("cardId"));
			card.setCardNum(rs.getString("cardNum"));
			card.setUseTypeId(rs.getString("useTypeId"));
			card.setCardProductionId(rs.getString("cardProductionId"));
			return new Object[] { toAccountInfo(rs), card };
		}
		return super.mapRow(cls, rs);
	}
}
