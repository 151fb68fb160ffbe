#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources:
#  1. puts the classes of every unpacked AAR (target/aars) into target/classes,
#  2. links the app's and the AARs' resources with Debian's aapt against framework-res.apk (API 29)
#     into target/app.ap_, writing R for the app and for each library package,
#  3. builds the JNI stand-in of the native library `germany` (stubs/native) for this machine,
#  4. tells Robolectric where the linked resources, assets and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools

res=() pkgs=()
for f in $T/aars/*.aar; do
  aar=${f%.aar}
  if [ ! -d "$aar" ]; then
    unzip -qo "$f" -d "$aar"
    # this aapt knows <item type="id"> but not the shorter <id> tag
    [ -d "$aar/res/values" ] && sed -i 's/<id name=/<item type="id" name=/' "$aar"/res/values/*.xml
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/germany.c -o $T/native/libgermany.so

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f $T/app.ap_)
android_merged_assets=$PWD/src/main/assets
android_custom_package=an.osintsev.germany
PROPS
