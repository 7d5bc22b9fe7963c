#!/usr/bin/env bash
# Ends what stubs/start.sh started.
cd "$(dirname "$0")/.."
[ -f target/stubs.pid ] && kill "$(cat target/stubs.pid)" 2>/dev/null
[ -f target/mosquitto.pid ] && kill "$(cat target/mosquitto.pid)" 2>/dev/null
rm -f target/stubs.pid target/mosquitto.pid
exit 0
