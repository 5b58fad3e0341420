/*
 * An SWT Group titled from its constructor; checkSubclass is emptied so that subclassing is
 * allowed.
 */
package org.eclipse.swt.widgets;

/**
 * 带标题的Group
 */
public class CMGroup extends Group {

	public CMGroup(Composite parent, int style, String title) {
		super(parent, style);
		setText(title);
	}

	@Override
	protected void checkSubclass() {
	}
}
