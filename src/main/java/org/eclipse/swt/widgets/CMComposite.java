package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 视图和页面布局用的Composite
 */
public class CMComposite extends Composite {

	// inheritBackground: children take this composite's background
	public CMComposite(Composite parent, int style, boolean inheritBackground) {
		// SWT.CENTER only aligns the views' layout: on a Composite its bit means EMBEDDED, so it is not handed on
		super(parent, style & ~SWT.CENTER);
		// INHERIT_DEFAULT lets children without a background of their own draw with this one's.
		if (inheritBackground) {
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}

	/**
	 * The empty override allows subclassing Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
}
