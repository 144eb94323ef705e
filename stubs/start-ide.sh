#!/usr/bin/env bash
# Starts the stand-in IBM i on this machine's loopback (port 449 needs root) and the Eclipse IDE
# built by `mvn verify` with the plug-in and the stand-ins, its RSE connections read from
# stubs/rse-connections.txt. Closing the IDE stops the stand-in IBM i.
set -e
cd "$(dirname "$0")/.."
java stubs/ibmi/IbmiHost.java stubs/ibmi/ibmi-data.txt &
host=$!
trap 'kill $host' EXIT
java -Drse.connections=stubs/rse-connections.txt \
	-jar ide/target/products/ide/linux/gtk/*/plugins/org.eclipse.equinox.launcher_*.jar \
	-data "${1:-$HOME/abstract-workspace}" "${@:2}"
