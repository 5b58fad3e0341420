/*
 * Reads the workbench's evaluation state for the two menu variables as admin, then fetches the
 * account menu source provider. For three new operators, one granted function 6, one granted
 * function 10 and one granted nothing, it makes each operator current in turn and compares the
 * state the provider reports. The admin operator is restored afterwards.
 */
package com.veldanex.account.menu.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldanex.account.Ui;
import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;

import java.lang.reflect.Method;
import java.util.TreeMap;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.jupiter.api.Test;

public class AccountMenuProviderTest {

	// the host shows both menus to admin; the state follows the functions granted (6, 10, none)
	@Test
	public void menuStatePerGrantedFunction() throws Exception {
		// the bundle does not see org.eclipse.core.expressions, so the host's state is read reflectively
		Method current = IEvaluationService.class.getMethod("getCurrentState");
		// The evaluation service is queried on the UI thread, and the state object comes back
		// untyped.
		Object host = Ui.call(() -> current.invoke(PlatformUI.getWorkbench().getService(IEvaluationService.class)));
		Method variable = current.getReturnType().getMethod("getVariable", String.class);
		assertEquals("ENABLED", variable.invoke(host, "accountInfo.visible"));
		assertEquals("ENABLED", variable.invoke(host, "plan.visible"));
		AccountMenuProvider provider = Ui.call(() -> (AccountMenuProvider) PlatformUI.getWorkbench()
				.getService(ISourceProviderService.class).getSourceProvider("accountInfo.visible"));
		// Each case holds the operator id, the granted function id or null, then the expected
		// accountInfo and plan values.
		String[][] cases = { { "acc-op6", "6", "ENABLED", "DISENABLED" }, { "acc-op10", "10", "DISENABLED", "ENABLED" },
				{ "acc-op0", null, "DISENABLED", "DISENABLED" } };
		Operator admin = Global.getInstance().getCurrentOperator();
		try {
			for (String[] c : cases) {
				Ui.sql("INSERT INTO T_OPERATOR (id, name) VALUES (?, ?)", c[0], c[0]);
				if (c[1] != null) {
					Ui.sql("INSERT INTO T_OPERATOR_FUNCTION (operatorId, functionId) VALUES (?, ?)", c[0], c[1]);
				}
				Operator op = new Operator();
				op.setId(c[0]);
				Global.getInstance().setCurrentOperator(op);
				// Copying into a TreeMap sorts the keys, so the string comparison does not depend
				// on the provider's map order.
				assertEquals("{accountInfo.visible=" + c[2] + ", plan.visible=" + c[3] + "}",
						new TreeMap<String, String>(provider.getCurrentState()).toString(), c[0]);
			}
		} finally {
			// Restored in finally so later tests run as admin even when an assertion fails.
			Global.getInstance().setCurrentOperator(admin);
		}
	}
}
