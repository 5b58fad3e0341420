// Stand-in (stubs/) for the product's own main program, which is not part of the account module.
package com.veldanex.stubs;

import com.veldanex.server.service.IBundleInfoService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the product's window: a main menu bar (the modules contribute to its additions
 * group) and a help menu built from every registered IBundleInfoService, in menu order.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "cftcard.stubs.perspective";
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new Point(1024, 700));
				getWindowConfigurer().setTitle("会员卡管理");
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer abc) {
				return new ActionBarAdvisor(abc) {
					protected void fillMenuBar(IMenuManager menuBar) {
						menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
						MenuManager helpMenu = new MenuManager("帮助", IWorkbenchActionConstants.M_HELP);
						// 每次打开时按已注册的服务重建
						helpMenu.setRemoveAllWhenShown(true);
						helpMenu.addMenuListener(new IMenuListener() {
							public void menuAboutToShow(IMenuManager manager) {
								fillHelpMenu(manager);
							}
						});
						menuBar.add(helpMenu);
					}
				};
			}
		};
	}

	static void fillHelpMenu(IMenuManager manager) {
		final BundleContext context = FrameworkUtil.getBundle(ApplicationWorkbenchAdvisor.class).getBundleContext();
		List<ServiceReference<IBundleInfoService>> refs = new ArrayList<ServiceReference<IBundleInfoService>>();
		try {
			refs.addAll(context.getServiceReferences(IBundleInfoService.class, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(refs, new Comparator<ServiceReference<IBundleInfoService>>() {
			public int compare(ServiceReference<IBundleInfoService> a, ServiceReference<IBundleInfoService> b) {
				return Integer.compare(context.getService(a).getMenuOrder(), context.getService(b).getMenuOrder());
			}
		});
		for (ServiceReference<IBundleInfoService> ref : refs) {
			final Bundle bundle = Platform.getBundle((String) ref.getProperty("name"));
			for (final String[] node : context.getService(ref).getHelpFileNodes()) {
				manager.add(new Action(node[0]) {
					public void run() {
						openPage(bundle, node);
					}
				});
			}
		}
	}

	static void openPage(Bundle bundle, String[] node) {
		try {
			URL url = FileLocator.toFileURL(bundle.getEntry(node[1]));
			Shell shell = new Shell(SWT.SHELL_TRIM);
			shell.setText(node[0]);
			shell.setLayout(new FillLayout());
			new Browser(shell, SWT.NONE).setUrl(url.toString());
			shell.setSize(640, 480);
			shell.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
