#!/usr/bin/env bash
# Starts the stand-in API server (stubs/server) on a loopback port: bash stubs/server/run.sh [port] [seed.json]
# Needs Java 17 and Gson 2.8.9 in the local Maven repository (any build of the project fetches it).
set -euo pipefail
cd "$(dirname "$0")/../.."
gson="${HOME}/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar"
[ -f "$gson" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.8.9
mkdir -p target/stub-server
javac -nowarn -d target/stub-server -cp "$gson" stubs/server/src/stubserver/StubServer.java
exec java -cp "target/stub-server:$gson" stubserver.StubServer "${1:-8085}" "${2:-stubs/server/seed.json}"
