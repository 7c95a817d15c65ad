#!/usr/bin/env bash
# Unpacks each aar that the build copied (classes to target/classes, res/ to aapt), then builds R
# and the resource apk with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target; gen=$t/generated-sources/r; mkdir -p $t/classes $gen $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aars that only the tests use (androidx.test, which Robolectric needs): their classes go to the tests
for aar in $t/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aars/$(basename "$aar")" ] || continue
  d=${aar%.aar}; mkdir -p $t/test-classes
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=alrelio.siol
P
