#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied into target/aar
# (and target/aar-test for the tests), puts their classes on the class path, and runs Debian's aapt
# over the app's and the AARs' resources to generate R and the resource package Robolectric reads.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
resdirs=() pkgs=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out=$t/classes
  case "$aar" in */aar-test/*) [ -e "$t/aar/$name.aar" ] && continue; out=$t/test-classes;; esac
  x=$t/aar-x/$name
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -q -o "$x/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; fi
  fi
  case "$aar" in */aar-test/*) continue;; esac
  [ -d "$x/res" ] && resdirs+=(-S "$x/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=it.belleno.agencymaster
PROPS
