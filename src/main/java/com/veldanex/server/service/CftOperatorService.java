/*
 * Reads the functions granted to an operator through T_OPERATOR_FUNCTION and indexes them by
 * function number.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作员服务。
 */
public class CftOperatorService extends CftBaseService {

	// 操作员被授权的功能，以功能序号为 key
	public Map<Integer, Function> getFunctionIndexMapByOperId(String operId) {
		List<Function> list = queryList(Function.class, "SELECT f.* FROM T_FUNCTION f"
				+ " JOIN T_OPERATOR_FUNCTION o ON o.functionId = f.id WHERE o.operatorId = ?", operId);
		Map<Integer, Function> map = new HashMap<Integer, Function>();
		for (Function function : list) {
			// When two functions share a number, only the last one read is kept; an operator with
			// no grants gets an empty map.
			map.put(function.getIndex(), function);
		}
		return map;
	}
}
