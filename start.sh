#!/usr/bin/env bash
# Starts the PelnoRex server stand-in and Mobispine in MicroEmulator's phone window (needs X, e.g. Xvfb).
# Settings: PELNOREX_PORT (default 8642), PHONE_HOME (the phone's record store and files, default target/phone),
# PIM_CONTACTS (the phone's address book), CAMERA_IMAGE (what the camera sees), MICROPHONE_SOUND (what it hears).
set -euo pipefail
cd "$(dirname "$0")"
port="${PELNOREX_PORT:-8642}"
home="${PHONE_HOME:-$PWD/target/phone}"
mvn -B -q -f stubs/pom.xml install
mvn -B -q package -DskipTests -Dpelnorex.port="$port"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=provided
cp="$(cat target/classpath.txt)"
mkdir -p "$home/.microemulator/filesystem/c" "$home/.microemulator/filesystem/e"
[ -e "$home/.microemulator/filesystem/c/note.txt" ] || cp stubs/sample/note.txt "$home/.microemulator/filesystem/c/"
java -cp "$cp" -Dpelnorex.port="$port" stubs.server.PelnoRexServer &
server=$!
trap 'kill $server' EXIT
java -cp "$cp:target/mobispine-1.0.jar" -Duser.home="$home" \
  -Dpim.contacts="${PIM_CONTACTS:-stubs/sample/contacts.txt}" \
  -Dcamera.image="${CAMERA_IMAGE:-stubs/sample/camera.png}" \
  -Dmicrophone.sound="${MICROPHONE_SOUND:-stubs/sample/voice.amr}" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --impl javax.microedition.pim.PIMImplementation \
  --usesystemclassloader --propertiesjad target/Mobispine.jad com.pelnorex.client.Mobispine
