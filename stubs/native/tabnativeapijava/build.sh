#!/usr/bin/env bash
# Builds the viz engine stand-in (tabnativeapijava.c) into OUT_DIR/libtabnativeapijava.so (default:
# target/native). Run with -Djava.library.path=OUT_DIR. Needs gcc and a JDK (for jni.h).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libtabnativeapijava.so" "$here/tabnativeapijava.c"
# The engine's local folder (vizqlserver.local.dir; webapp.sh points it here): the geocoding data that the servers'
# geocoding start hook reads, the version file and the database. The stand-in does no geocoding: its database is
# empty.
mkdir -p "$out/vizqlserver/data"
echo '{"version":"0"}' > "$out/vizqlserver/data/GeocodingHierarchy.json"
: > "$out/vizqlserver/data/GeocodingData.hyper"
