/*
 * Supplies two source variables that control whether the account information and plan menus are
 * visible. getCurrentState asks the operator service for the current operator's functions keyed by
 * index. buildEnableOrNotMap then turns the presence of two fixed indexes into ENABLED or
 * DISENABLED strings.
 */
package com.veldanex.account.menu.provider;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.CftOperatorService;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * 账户与方案管理动态菜单
 *
 */
public class AccountMenuProvider extends AbstractSourceProvider{
	
	private static final int ACCOUNT_INFO_INDEX = 6;
	
	private static final String ACCOUNT_INFO_STATE = "accountInfo.visible";
	
	private static final int PLAN_INDEX = 10;
	
	private static final String PLAN_STATE = "plan.visible";
	
	private static final String ENABLED = "ENABLED";
	
	private static final String DISENABLED = "DISENABLED";
	
	public void dispose(){
		
	}

	public String[] getProvidedSourceNames() {
		return new String[]{ACCOUNT_INFO_STATE,PLAN_STATE};
	}
	
	public Map<String,String> getCurrentState(){
		Operator operator = Global.getInstance().getCurrentOperator();
		ServiceFactory serviceFactory = ServiceFactory.getInstance();
		CftOperatorService operatorService = serviceFactory.getCftOperatorService();
		//获取用户所有功能列表，并用map封装一下, 以index为key
		Map<Integer, Function> functionMap = operatorService.getFunctionIndexMapByOperId(operator.getId().trim());
		return buildEnableOrNotMap(functionMap);
	}

	/**
	 * 处理是否激活
	 */
	private Map<String, String> buildEnableOrNotMap(
			Map<Integer, Function> functionMap) {
		Map<String,String> result = new HashMap<String,String>();
		// Example: a map holding key 6 but not key 10 yields accountInfo.visible=ENABLED and
		// plan.visible=DISENABLED, and an empty map disables both.
		result.put(ACCOUNT_INFO_STATE, functionMap.containsKey(ACCOUNT_INFO_INDEX)?ENABLED:DISENABLED);
		result.put(PLAN_STATE, functionMap.containsKey(PLAN_INDEX)?ENABLED:DISENABLED);
		return result;
	}

}
