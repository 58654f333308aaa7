#!/usr/bin/env bash
# Run by the build (generate-sources): explodes the AARs that the dependency plugin copied into
# target/aar, puts their classes in the class folders, then has aapt make R and the resource
# package that Robolectric loads, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
t=$PWD/target
RES=""
explode() { # $1: main or test, $2: class folder
  mkdir -p "$2"
  for a in "$t/aar/$1"/*.aar; do
    d=$t/aar/x/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # unzip exits 11 for a jar that holds nothing but META-INF
      if [ -f "$j" ]; then unzip -qqo "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
    done
    if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  done
}
explode main "$t/classes"
explode test "$t/test-classes"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
c=$t/test-classes/com/android/tools
mkdir -p "$c"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=fr.sylatro\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$c/test_config.properties"
