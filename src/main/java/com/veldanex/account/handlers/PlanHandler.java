/*
 * Opens the plan view on the active workbench page and prepares it by calling initOperateGroup and
 * then show.
 */
package com.veldanex.account.handlers;

import com.veldanex.account.view.PlanView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PlanHandler extends AbstractHandler{

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			PlanView view = (PlanView)workbenchPage.showView(PlanView.class.getName());
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			// If the view cannot be created, the failure is only printed, and the command still
			// returns null.
			e.printStackTrace();
		}
		return null;
	}

}
