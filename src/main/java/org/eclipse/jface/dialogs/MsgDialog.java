/*
 * Static shortcuts that pass their arguments straight to JFace MessageDialog; openConfirm returns
 * true when the user presses OK.
 */
package org.eclipse.jface.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * 提示框，parent可以为null
 */
public class MsgDialog {

	public static void openInformation(Shell parent, String title, String message) {
		MessageDialog.openInformation(parent, title, message);
	}

	public static void openWarning(Shell parent, String title, String message) {
		MessageDialog.openWarning(parent, title, message);
	}

	public static boolean openConfirm(Shell parent, String title, String message) {
		return MessageDialog.openConfirm(parent, title, message);
	}
}
