#!/bin/bash
# Builds the native stand-ins under stubs/native (each NAME.c into lib NAME.so) into the folder given
# as the first argument; the Maven build runs it. JNI headers come from the JDK that runs javac.
# With a second argument (the class folder), classpath/empty.c also becomes the empty joystick
# libraries that NativeLoader extracts from the class path (lib<NAME>_64.so).
set -e
out="$1"
mkdir -p "$out"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
cd "$(dirname "$0")"
for src in *.c; do
    [ -e "$src" ] || continue
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib${src%.c}.so" "$src"
done
if [ -n "$2" ]; then
    mkdir -p "$2"
    for name in SDL ffjoystick; do
        gcc -shared -fPIC -o "$2/lib${name}_64.so" classpath/empty.c
    done
fi
