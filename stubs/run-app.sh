#!/usr/bin/env bash
# Starts the app as its users run it here: the stubs, then the launcher activity on the Device
# stand-in under Robolectric. Commands for the screen come from standard input (see DeviceRun).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
bash stubs/start.sh
CP="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/sun.nio.cs=ALL-UNNAMED -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 \
  -cp "$CP" org.junit.runner.JUnitCore stubs.DeviceRun
