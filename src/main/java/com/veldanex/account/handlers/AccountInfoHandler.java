/*
 * Opens the account information view on the active workbench page and prepares it by calling
 * initOperateGroup and then show.
 */
package com.veldanex.account.handlers;

import com.veldanex.account.view.AccountInfoView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AccountInfoHandler extends AbstractHandler{

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The view is looked up by its fully qualified class name, and the part returned is
			// cast to AccountInfoView.
			AccountInfoView view = (AccountInfoView)workbenchPage.showView(AccountInfoView.class.getName());
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}

}
