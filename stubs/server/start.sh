#!/usr/bin/env bash
# Starts the local store server (the stand-in for the store's servers, see src/stubs/server/StoreServer.java):
#   bash stubs/server/start.sh [port] [data-folder]      (defaults: 8080, stubs/server/data)
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="$here/../../target/store-server"
mkdir -p "$out"
javac -d "$out" "$here"/src/stubs/server/*.java
exec java -cp "$out" stubs.server.StoreServer "${1:-8080}" "${2:-$here/data}"
