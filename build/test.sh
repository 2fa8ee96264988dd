#!/bin/bash
# Builds the app and runs its tests on a clean checkout: installs Debian's aapt and framework
# resources when missing, and runs the local Parse Server (server/) around the tests.
# Arguments go to Maven, e.g. build/test.sh -Dtest=HomeTest
set -eu
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
server/parse-local.sh up
trap 'server/parse-local.sh down' EXIT
mvn -B test "$@"
