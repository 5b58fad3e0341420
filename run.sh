#!/usr/bin/env bash
# Starts the account module in its host: Equinox with the workbench bundles, this bundle and the
# stand-in main program of stubs/ (application cftcard.stubs.application). Builds first if needed.
# Needs a display: DISPLAY, or run it under xvfb-run. Settings go in JAVA_OPTS, e.g.
# JAVA_OPTS="-Dcftcard.db.url=jdbc:h2:~/cftcard/cftcard -Dcftcard.operator=admin" ./run.sh
set -e
cd "$(dirname "$0")"
[ -f target/org.eclipse.equinox.launcher-[0-9]*.jar ] || mvn -B -q package -DskipTests
mkdir -p target/configuration
bundles=""
for jar in target/bundles/*.jar target/cftcard.account-1.0.0.jar; do
	start=""
	case "$(basename "$jar")" in
	org.eclipse.osgi-[0-9]*) continue ;;
	org.eclipse.equinox.common-*|org.eclipse.core.runtime-*|org.eclipse.equinox.app-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|cftcard.account-1.0.0.jar) start="@start" ;;
	esac
	bundles="$bundles,reference:file:$PWD/$jar$start"
done
echo "osgi.bundles=${bundles#,}" > target/configuration/config.ini
# commons-jxpath 1.3 as served names these packages without marking them optional; it never loads them
echo "org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input" >> target/configuration/config.ini
# Started through Equinox's launcher, which ends with the program; each start opens afresh, as after a sign-in
exec java $JAVA_OPTS "-Dosgi.framework=file:$(echo "$PWD"/target/bundles/org.eclipse.osgi-[0-9]*.jar)" \
	-jar target/org.eclipse.equinox.launcher-[0-9]*.jar -install "$PWD/target" -configuration "$PWD/target/configuration" \
	-data "$PWD/target/workspace" -clean -clearPersistedState -consoleLog -application cftcard.stubs.application "$@"
