#!/usr/bin/env bash
# Builds the app and runs every test, with the backend stand-in (stubs/) running on 127.0.0.1:18080.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && apt-get install -y -qq "${need[@]}"
fi
mkdir -p target
java stubs/BackendStub.java 18080 stubs/data > target/stub.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 60); do curl -s -o /dev/null http://127.0.0.1:18080/ && break; sleep 0.5; done
mvn -B test "$@"
