#!/bin/sh
# Unpack every *.aar of FILES_DIR into UNPACK_DIR/<name>/ and extract its
# classes.jar (and libs/*.jar) into CLASSES_DIR, so that plain Maven compiles
# and tests against them (target/classes and target/test-classes are on the
# class paths). Also rewrites the aapt2-only <id name=".."/> shorthand in the
# AARs' values XML, which aapt 1 rejects ("Found tag id where item is expected").
#
# usage: aar-unpack.sh JAR_TOOL FILES_DIR UNPACK_DIR CLASSES_DIR
set -eu
JAR=$1 FILES=$2 UNPACK=$3 CLASSES=$4
mkdir -p "$UNPACK" "$CLASSES"
[ -d "$FILES" ] || exit 0
CLASSES=$(cd "$CLASSES" && pwd)

# unzip ARCHIVE DEST  (Info-ZIP unzip if present, else the JDK's jar tool)
extract() {
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

for aar in "$FILES"/*.aar; do
  [ -e "$aar" ] || continue
  aar=$(cd "$(dirname "$aar")" && pwd)/$(basename "$aar")
  name=$(basename "$aar" .aar)
  dir="$UNPACK/$name"
  # already unpacked from this very file, and its classes are in CLASSES?
  if [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && [ -f "$CLASSES/.aar-$name" ]; then continue; fi
  rm -rf "$dir" && mkdir -p "$dir"
  extract "$aar" "$dir"
  for v in "$dir"/res/values*/*.xml; do
    [ -f "$v" ] || continue
    sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$v"
  done
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    extract "$(cd "$(dirname "$j")" && pwd)/$(basename "$j")" "$CLASSES"
  done
  rm -rf "$CLASSES/META-INF"
  touch "$dir/.unpacked" "$CLASSES/.aar-$name"
done
