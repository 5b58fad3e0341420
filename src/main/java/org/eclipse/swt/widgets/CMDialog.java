/*
 * Base for JFace dialogs that calls performAfterActivated each time the shell is activated and can
 * disable a whole tree of controls.
 */
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;

/**
 * 对话框基类：查看模式下禁用所有输入控件；窗口激活时回调performAfterActivated
 */
public class CMDialog extends Dialog {

	public CMDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Added in configureShell so it is in place before the shell first opens; it fires on
		// every activation, not only the first.
		newShell.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				performAfterActivated();
			}
		});
	}

	// 递归禁用所有子控件，控件中的值仍然显示
	protected void disableChildren(Composite parent) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite) {
				disableChildren((Composite) children[i]);
			}
			children[i].setEnabled(false);
		}
	}

	// 窗口激活后执行，子类按需覆盖
	protected void performAfterActivated() {
	}
}
