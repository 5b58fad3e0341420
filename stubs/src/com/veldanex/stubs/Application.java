// Stand-in (stubs/) for the product's own main program, which is not part of the account module.
package com.veldanex.stubs;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the product's own main program (not part of the account module): signs in the
 * operator named by the setting cftcard.operator (default admin) and runs the workbench.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// 登录的替身：按设置中的操作员编号登录
		String operId = System.getProperty("cftcard.operator", "admin");
		Operator operator = ServiceFactory.getInstance().getCftOperatorService().find(Operator.class, operId);
		if (operator == null) {
			System.err.println("操作员不存在：" + operId);
			return EXIT_OK;
		}
		Global.getInstance().setCurrentOperator(operator);
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				workbench.close();
			}
		});
	}
}
