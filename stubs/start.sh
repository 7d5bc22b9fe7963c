#!/usr/bin/env bash
# Starts the stand-ins for the app's servers on 127.0.0.1 (README: "Stubs and stand-ins") in the
# background; stubs/stop.sh ends them. Builds the project's test classes first if needed.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
if [ ! -f target/test-classpath.txt ] || [ ! -d target/test-classes/stubs ]; then
  mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
fi
CP="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  nohup mosquitto -c stubs/mosquitto.conf > target/mosquitto.log 2>&1 &
  echo $! > target/mosquitto.pid
  for i in $(seq 1 50); do
    (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break
    sleep 0.2
  done
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; then
  nohup java -cp "$CP" stubs.StubServers stubs/data > target/stubs.log 2>&1 &
  echo $! > target/stubs.pid
  for i in $(seq 1 100); do
    (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break
    sleep 0.2
  done
fi
echo "stubs running (log: target/stubs.log, broker: target/mosquitto.log)"
