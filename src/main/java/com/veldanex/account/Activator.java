package com.veldanex.account;

import com.veldanex.server.service.BundleInfoAdapter;
import com.veldanex.server.service.IBundleInfoService;

import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin  {

	// The plug-in ID
	public static final String PLUGIN_ID = "cftcard.account"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Help nodes for this bundle: each row is a title and a bundle-relative HTML path; only the
	 * first row carries a third value, "50", which matches the menu order returned below.
	 */
	private String[][] helpFileNodes = {
			{ "帮助文档内容--账户管理",
					"help/account/account.html", "50" },
					{ "账户管理--账户信息", "help/account/accountInfo.html" },
					{ "账户管理--优惠方案管理", "help/account/discountPlan.html" },
	};

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault stays null if the platform start
		// fails.
		plugin = this;
		//平台中注册OSGI服务
		registerOSGIService(context);
	}

	private void registerOSGIService(final BundleContext context) {
		// 注册OSGI服务 服务名 bundle组件名
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// The "name" property carries the plug-in ID so the registered service can be told apart
		// by bundle.
		ht.put("name", PLUGIN_ID);
		context.registerService(IBundleInfoService.class,
				new AccountBundleInfoService(), ht);
	}

	/**
	 * Inner (non-static) class so getHelpFileNodes can hand out the enclosing plug-in's array; the
	 * array itself is returned, not a copy.
	 */
	class AccountBundleInfoService extends BundleInfoAdapter
	{
		public int getMenuOrder() {
			return 50;
		}

		public String[][] getHelpFileNodes() {
			return helpFileNodes;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault returns null while the plug-in shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
