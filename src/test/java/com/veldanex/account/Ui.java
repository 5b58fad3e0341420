package com.veldanex.account;

import com.veldanex.server.service.Database;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Test helper: runs code on the workbench's UI thread, answers the modal shells that code opens
 * from a timer of its own, and writes rows to the test database.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Waits up to 120000 ms (two minutes) for a workbench window, polling every 200 ms. It then
	 * runs the callable synchronously on the UI thread and rethrows whatever it threw, unwrapped.
	 */
	public static <T> T call(Callable<T> callable) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("workbench did not start");
			}
			Thread.sleep(200);
		}
		// Slot 0 holds the result and slot 1 the throwable, since the lambda cannot assign locals.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		} else if (result[1] != null) {
			throw (Error) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * Runs the action on the UI thread; each modal shell it opens is handed in turn to the next
	 * step, or closed once no step is left. Returns the texts of every such shell.
	 */
	public interface Action {
		void run() throws Exception;
	}

	@SafeVarargs
	public static List<String> run(Action action, Consumer<Shell>... steps) throws Exception {
		List<String> texts = new ArrayList<String>();
		call(() -> {
			Display display = Display.getCurrent();
			// Shells already open before the action are marked seen, so they are never answered or
			// closed.
			Set<Shell> seen = new HashSet<Shell>(Arrays.asList(display.getShells()));
			List<Consumer<Shell>> left = new ArrayList<Consumer<Shell>>(Arrays.asList(steps));
			boolean[] done = { false };
			Runnable poll = new Runnable() {
				public void run() {
					if (done[0]) {
						return;
					}
					// The poll is rescheduled before the steps run, so a step that throws or opens
					// nested loops does not stop later polls.
					display.timerExec(100, this);
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && seen.add(shell)) {
							// The text is recorded before the step runs, so it is the shell as it
							// opened.
							texts.add(shell.getText() + ": " + texts(shell));
							if (left.isEmpty()) {
								shell.close();
							} else {
								left.remove(0).accept(shell);
							}
						}
					}
				}
			};
			// The timer only fires while the action runs nested event loops, such as a modal
			// dialog's open.
			display.timerExec(100, poll);
			try {
				action.run();
			} finally {
				// This stops polling even if the action threw; a pending timer then returns
				// without rescheduling.
				done[0] = true;
			}
			return null;
		});
		return texts;
	}

	/** A field of the object or of its superclasses, such as a view's protected table. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name) throws Exception {
		// Walks up the class chain. The first class declaring the name wins, so a subclass field
		// hides a same-named one above it.
		for (Class<?> type = object.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// Once no superclass is left, the last NoSuchFieldException is rethrown.
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** The texts of the shell's labels and fields, in order. */
	public static String texts(Composite composite) {
		StringBuilder sb = new StringBuilder();
		for (Control control : composite.getChildren()) {
			// Labels, CLabels and Texts each add their text plus a space. Other leaf controls such
			// as buttons add nothing, and composites recurse in child order.
			if (control instanceof Label) {
				sb.append(((Label) control).getText()).append(' ');
			} else if (control instanceof CLabel) {
				sb.append(((CLabel) control).getText()).append(' ');
			} else if (control instanceof Text) {
				sb.append(((Text) control).getText()).append(' ');
			} else if (control instanceof Composite) {
				sb.append(texts((Composite) control));
			}
		}
		return sb.toString();
	}

	/** The n-th Text field of the composite, depth first. */
	public static Text field(Composite composite, int n) {
		// n counts Text fields depth first, parents before their children; an index out of range
		// throws.
		return find(composite, Text.class).get(n);
	}

	public static <T extends Control> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			// A matching composite is itself listed before its own children.
			if (control instanceof Composite) {
				found.addAll(find((Composite) control, type));
			}
		}
		return found;
	}

	/** Presses the button with this text, as a click does. */
	public static void click(Composite composite, String text) {
		for (Button button : find(composite, Button.class)) {
			if (text.equals(button.getText())) {
				// A check box flips its selection first, as a real click does before Selection is
				// sent.
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(!button.getSelection());
				}
				// Only the first button with this text is pressed; if none has it, the method
				// throws.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** Right-clicks the row as the host does: MenuDetect, at the row's place on the screen. */
	public static void rightClick(Table table, int row) {
		Rectangle bounds = table.getItem(row).getBounds();
		// One pixel inside the row's top-left corner, turned into display coordinates as
		// MenuDetect carries them.
		Point point = table.toDisplay(bounds.x + 1, bounds.y + 1);
		Event event = new Event();
		event.x = point.x;
		event.y = point.y;
		table.notifyListeners(SWT.MenuDetect, event);
	}

	/** Runs SQL on the test database, the values as parameters. */
	public static void sql(String sql, Object... values) throws Exception {
		// Each call opens and closes its own connection, and only updates are run, never queries.
		try (Connection conn = Database.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters are numbered from 1.
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
