#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes into target/classes (test-only AARs' into target/test-classes),
# runs Debian's aapt for R and the resource apk, and builds the native key-store stand-in (stubs/keys) with gcc into target/native.
set -euo pipefail
cd "$(dirname "$0")"
target=$1 java_home=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native"
res_dirs=() packages=(com.prinebex.background.cutout)
for aar in "$target"/aars/*.aar; do   # androidx.* sorts before com.android.support.*: support classes win
  name=$(basename "$aar" .aar) dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    case "$name" in androidx.core.core-*) ;; *) [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res") ;; esac
  fi
done
for aar in "$target"/test-aars/*.aar; do   # AARs only the tests use (Robolectric's androidx.test)
  if [ ! -f "$target/aars/$(basename "$aar")" ]; then
    unzip -q -o -p "$aar" classes.jar > "$target/aar/test.jar" && unzip -q -o "$target/aar/test.jar" -d "$target/test-classes"
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libkeys.so" stubs/keys/keys.c
