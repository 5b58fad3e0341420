package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 视图和页面布局用的Composite
 */
public class CMComposite extends Composite {

	// inheritBackground: children take this composite's background
	public CMComposite(Composite parent, int style, boolean inheritBackground) {
		super(parent, style);
		if (inheritBackground) {
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
