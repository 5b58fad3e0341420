/*
 * Saves a RewardRule to T_REWARD_RULE, inserting it when it has no id yet and otherwise updating
 * the row with that id.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.RewardRule;

/**
 * 积分规则服务。
 */
public class CftRewardService extends CftBaseService {

	// 没有 id 时新增 (并赋 id)，否则更新
	public void saveReward(RewardRule rule) {
		if (isEmpty(rule.getId())) {
			// The new id is written into the rule before the insert, so the caller's object holds
			// it afterwards.
			rule.setId(newId());
			update("INSERT INTO T_REWARD_RULE (id, ruleName, createTime, rewardRule) VALUES (?, ?, ?, ?)",
					rule.getId(), rule.getRuleName(), rule.getCreateTime(), rule.getRewardRule());
		} else {
			update("UPDATE T_REWARD_RULE SET ruleName = ?, createTime = ?, rewardRule = ? WHERE id = ?",
					rule.getRuleName(), rule.getCreateTime(), rule.getRewardRule(), rule.getId());
		}
	}
}
