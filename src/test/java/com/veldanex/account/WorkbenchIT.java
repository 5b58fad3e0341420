/*
 * Boots Equinox in this JVM from the jars under target and starts the configured application on a
 * daemon thread. It then finds every class file ending in Test under test-classes, loads each
 * through the cftcard.account bundle, and runs them all with the JUnit Platform launcher. Every
 * finished test, and every container that failed, becomes one dynamic test here that rethrows the
 * recorded failure, so the outer build reports the inner results.
 */
package com.veldanex.account;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs the tests inside the program as it runs: Equinox with the packed bundles, the stand-in main
 * program of stubs/ running the workbench, and target/test-classes as a fragment of
 * cftcard.account. Every *Test class of the fragment runs there; each result comes back here.
 */
public class WorkbenchIT {

	@TestFactory
	List<DynamicTest> insideTheWorkbench() throws Exception {
		Path target = Paths.get("target").toAbsolutePath();
		// Set before the framework starts, so the bundles read it; DB_CLOSE_DELAY=-1 keeps the H2
		// in-memory database alive while no connection is open, so rows seeded by one test class
		// remain for the next.
		System.setProperty("cftcard.db.url", "jdbc:h2:mem:cftcard;DB_CLOSE_DELAY=-1");
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.install.area", target.toUri().toString());
		props.put("osgi.configuration.area", target.resolve("it/configuration").toUri().toString());
		props.put("osgi.instance.area", target.resolve("it/workspace").toUri().toString());
		// Discards the cached framework state under it/configuration, so each run installs and
		// resolves the bundles afresh.
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		props.put("eclipse.application", "cftcard.stubs.application");
		// commons-jxpath 1.3 as served names these packages without marking them optional (as run.sh)
		props.put("org.osgi.framework.system.packages.extra",
				"javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input");
		// the bundles share JUnit with this runner
		props.put("osgi.parentClassloader", "app");
		// JUnit and opentest4j classes come from the parent loader, so assertion failures thrown
		// inside the bundles are the same classes that the launcher here recognises.
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		List<String> bundles = new ArrayList<String>();
		List<File> files = new ArrayList<File>(List.of(target.resolve("bundles").toFile().listFiles()));
		files.add(target.resolve("cftcard.account-1.0.0.jar").toFile());
		files.add(target.resolve("test-classes").toFile());
		for (File file : files) {
			String name = file.getName();
			// The framework jar is already on this class path, where EclipseStarter comes from, so
			// it is not installed again as a bundle.
			if (name.startsWith("org.eclipse.osgi-")) {
				continue;
			}
			// Only the core runtime, app, event and SCR bundles and the account jar are marked
			// @start; every other entry is only installed.
			boolean start = name.matches("(org\\.eclipse\\.(equinox\\.common|core\\.runtime|equinox\\.app|equinox\\.event)|org\\.apache\\.felix\\.scr)-.*|cftcard\\.account-1\\.0\\.0\\.jar");
			// A reference: URL installs the file or directory in place, which lets the unpacked
			// test-classes directory be installed without packing it.
			bundles.add("reference:" + file.toURI() + (start ? "@start" : ""));
		}
		props.put("osgi.bundles", String.join(",", bundles));
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// EclipseStarter.run blocks for as long as the application runs, so it gets its own
		// thread; as a daemon, it does not keep the JVM alive once the tests end.
		Thread application = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.setDaemon(true);
		application.start();

		// get() throws at once if no bundle has the symbolic name cftcard.account.
		Bundle host = Stream.of(context.getBundles())
				.filter(b -> "cftcard.account".equals(b.getSymbolicName())).findFirst().get();
		Path classes = target.resolve("test-classes");
		List<DiscoverySelector> selectors = new ArrayList<DiscoverySelector>();
		try (Stream<Path> paths = Files.walk(classes)) {
			for (Path path : paths.filter(p -> p.toString().endsWith("Test.class")).collect(Collectors.toList())) {
				// Turns a relative path such as a/b/CTest.class into a.b.CTest.class; the
				// substring then drops the six characters of .class.
				String name = classes.relativize(path).toString().replace(File.separatorChar, '.');
				// Loading through the host bundle gives each test class that bundle's class space
				// instead of this runner's class path.
				selectors.add(selectClass(host.loadClass(name.substring(0, name.length() - 6))));
			}
		}
		Map<String, TestExecutionResult> results = new LinkedHashMap<String, TestExecutionResult>();
		LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(),
				new TestExecutionListener() {
					public void executionFinished(TestIdentifier test, TestExecutionResult result) {
						// Containers are kept only when they threw, for example a failing
						// @BeforeAll, which would otherwise leave no trace here.
						if (test.isTest() || result.getThrowable().isPresent()) {
							// The unique id keeps same-named tests apart, and LinkedHashMap keeps
							// the order in which they finished.
							results.put(test.getLegacyReportingName() + " " + test.getUniqueId(), result);
						}
					}
				});
		List<DynamicTest> tests = new ArrayList<DynamicTest>();
		// The tests already ran above; these dynamic tests only replay each stored outcome.
		results.forEach((name, result) -> tests.add(DynamicTest.dynamicTest(name, () -> {
			if (result.getThrowable().isPresent()) {
				throw result.getThrowable().get();
			}
		})));
		return tests;
	}
}
