// Stand-in (stubs/) for the product's own main program, which is not part of the account module.
package com.veldanex.stubs;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Stand-in for the product's perspective: no editor area, the module's views open in it.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
