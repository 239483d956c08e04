#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the Android libraries that maven-dependency-plugin
# copied to target/libs on the classpath (their classes unpacked into target/classes), builds R
# and the resource APK with Debian's aapt over src/main/res and every AAR's res/, and points
# Robolectric at the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/r
res=() pkgs=()
for lib in $T/libs/*; do
  name=$(basename "${lib%.*}")
  if [[ $lib == *.aar ]]; then
    dir=$T/aar/$name
    [ -d "$dir" ] || unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d $T/classes || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ]; then
      # aapt1 (Android 10) reads neither <id name=".."/> in values nor the API 31 attribute lStar.
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  else
    unzip -qo "$lib" -d $T/classes || [ $? = 11 ]
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I $FRAMEWORK -J $T/r -F $T/resources.ap_ --extra-packages "$extra"
# The app's own R is checked in under src/main/java, with the same ids (res/values/public.xml).
rm -f $T/r/com/example/winca/R.java $T/r/com/fenvitix/requestpermissionlib/R.java
find $T/r -name R.java > $T/r/sources.txt
javac -nowarn -d $T/classes @$T/r/sources.txt
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.winca
PROPS
