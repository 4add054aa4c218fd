#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries (R classes and the resource package that Robolectric loads),
# and puts the AARs' classes beside the app's: Maven puts no AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}   # the build directory
gen=$T/generated-sources/r; mkdir -p "$gen" $T/classes $T/test-classes/com/android/tools
unpack() { for f in "$1"/*.aar; do mkdir -p "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
  # aapt reads an id resource only in its older form
  grep -rlZ '<id name=' "$1"/*/res/values* 2>/dev/null | xargs -0r sed -i 's/<id name="\([^"]*\)"[^>]*>/<item type="id" name="\1"\/>/g'; }
unpack $T/aar; unpack $T/aar-test
S=(); pkgs=()
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
# the old support library (for Glide 3): its classes only, as its resources clash with androidx's
for f in $T/aar-classes/*.aar; do unzip -p "$f" classes.jar > "${f%.aar}.jar"; unzip -qn "${f%.aar}.jar" -d $T/classes -x 'META-INF/*'; done
for d in $T/aar-test/*/; do
  [ -d "$T/aar/$(basename "$d")" ] || { [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'; }
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.dorlaria:com.lanrilor.sso.tcl" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
P
