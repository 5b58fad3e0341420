/*
 * Checks from inside the running workbench that the account bundle is active and has registered a
 * bundle-info service filtered by its plugin id, with menu order 50 and three help nodes whose
 * files exist in the bundle.
 */
package com.veldanex.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.veldanex.server.service.IBundleInfoService;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class ActivatorTest {

	// the host started the bundle, which registered its help nodes
	@Test
	public void startRegistersBundleInfoService() throws Exception {
		// Ui.call blocks until a workbench window is open, so the bundle has been started before
		// its state is read.
		Ui.call(() -> null);
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		BundleContext context = bundle.getBundleContext();
		ServiceReference<IBundleInfoService> ref = context
				.getServiceReferences(IBundleInfoService.class, "(name=" + Activator.PLUGIN_ID + ")").iterator().next();
		IBundleInfoService service = context.getService(ref);
		assertEquals(50, service.getMenuOrder());
		assertEquals(3, service.getHelpFileNodes().length);
		for (String[] node : service.getHelpFileNodes()) {
			assertNotNull(bundle.getEntry(node[1]), node[1]);
		}
	}
}
