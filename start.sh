#!/usr/bin/env bash
# Starts the PelnoRex server stand-in and Mobispine in MicroEmulator's phone window (needs X, e.g. Xvfb).
# Settings: PELNOREX_PORT (default 8642), PIM_CONTACTS (the phone's address book file).
set -euo pipefail
cd "$(dirname "$0")"
port="${PELNOREX_PORT:-8642}"
mvn -B -q -f stubs/pom.xml install
mvn -B -q package -DskipTests -Dpelnorex.port="$port"
cp="$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout -Dmdep.includeScope=provided)"
stubs="$HOME/.m2/repository/com/pelnorex/mobispine-stubs/1.0/mobispine-stubs-1.0.jar"
java -cp "$stubs" -Dpelnorex.port="$port" stubs.server.PelnoRexServer &
server=$!
trap 'kill $server' EXIT
java -cp "$stubs:$cp" -Dpim.contacts="${PIM_CONTACTS:-stubs/contacts.txt}" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --impl javax.microedition.pim.PIMImplementation \
  --appclasspath target/mobispine-1.0.jar --propertiesjad target/Mobispine.jad com.pelnorex.client.Mobispine
