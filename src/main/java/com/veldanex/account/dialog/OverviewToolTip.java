/*
 * Shows an Overview's summary in a fixed-size tool shell placed to the right of a given control.
 * The summary is rendered as HTML in a Browser or, when no Browser can be created, as tag-stripped
 * text in a Label. Once shown, a mouse press outside the tip or deactivation of the owning shell
 * closes it, and disposing the tip unregisters those listeners.
 */
package com.veldanex.account.dialog;

import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 规则说明提示：在控件旁显示Overview的HTML说明，点击提示框外或窗口失去激活时关闭
 */
public class OverviewToolTip {

	private static final int WIDTH = 460;
	private static final int HEIGHT = 280;

	/**
	 * Supplies only the owning shell; show() positions the tip against its own argument instead.
	 */
	private Control control;
	private Overview overview;
	private Shell tipShell;

	public OverviewToolTip(Control control, Overview overview) {
		this.control = control;
		this.overview = overview;
	}

	// 在指定控件右侧显示提示
	public void show(Control titleControl) {
		final Shell parentShell = control.getShell();
		final Display display = parentShell.getDisplay();
		tipShell = new Shell(parentShell, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		tipShell.setLayout(new FillLayout());
		// A null summary shows as blank in either rendering.
		String summary = overview.getSummary() == null ? "" : overview.getSummary();
		try {
			Browser browser = new Browser(tipShell, SWT.NONE);
			browser.setText("<html><head><meta charset=\"UTF-8\"></head>"
					+ "<body style=\"font-size:12px;margin:6px\">" + summary + "</body></html>");
		} catch (SWTError e) {
			// 没有可用的浏览器时显示纯文本
			Label label = new Label(tipShell, SWT.WRAP);
			// Turns each <br/> into a line break first, then every other tag into a space.
			label.setText(summary.replaceAll("<br/>", "\n").replaceAll("<[^>]*>", " "));
		}
		// Top-right corner of titleControl in display coordinates, so the tip's left edge meets
		// titleControl's right edge.
		Point location = titleControl.toDisplay(titleControl.getSize().x, 0);
		tipShell.setBounds(location.x, location.y, WIDTH, HEIGHT);

		// 点击提示框外或窗口失去激活时关闭
		final Listener closeListener = new Listener() {
			public void handleEvent(Event event) {
				// Presses inside the tip itself are let through so it stays open while being read
				// or scrolled.
				if (event.type == SWT.MouseDown && event.widget instanceof Control
						&& ((Control) event.widget).getShell() == tipShell) {
					return;
				}
				close();
			}
		};
		// A display filter sees mouse presses on every widget of the application, not just those
		// in the parent shell.
		display.addFilter(SWT.MouseDown, closeListener);
		parentShell.addListener(SWT.Deactivate, closeListener);
		// Unregisters both hooks however the tip closes (click, deactivation or a direct close()
		// call); the isDisposed check is needed because removing a listener from a disposed widget
		// throws.
		tipShell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				display.removeFilter(SWT.MouseDown, closeListener);
				if (!parentShell.isDisposed()) {
					parentShell.removeListener(SWT.Deactivate, closeListener);
				}
			}
		});
		tipShell.setVisible(true);
	}

	/**
	 * Does nothing when show() was never called or the tip is already disposed, so repeated calls
	 * are harmless.
	 */
	public void close() {
		if (tipShell != null && !tipShell.isDisposed()) {
			tipShell.dispose();
		}
	}
}
