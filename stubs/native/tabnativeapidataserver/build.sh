#!/usr/bin/env bash
# Builds the data engine stand-in (tabnativeapidataserver.c) into OUT_DIR/libtabnativeapidataserver.so (default:
# target/native). Run with -Djava.library.path=OUT_DIR. Needs gcc and a JDK (for jni.h).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libtabnativeapidataserver.so" "$here/tabnativeapidataserver.c"
