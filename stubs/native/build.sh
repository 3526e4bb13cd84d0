#!/bin/bash
# Builds the native stand-ins under stubs/native (each NAME.c into lib NAME.so) into the folder given
# as the first argument; the Maven build runs it. JNI headers come from the JDK that runs javac.
set -e
out="$1"
mkdir -p "$out"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
cd "$(dirname "$0")"
for src in *.c; do
    [ -e "$src" ] || continue
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib${src%.c}.so" "$src"
done
