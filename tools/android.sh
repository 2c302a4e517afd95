#!/bin/bash
# Does for this Maven build what Android's Gradle plugin would: puts the classes of the AARs that
# Maven resolved on the class path, makes R and the resource package with Debian's aapt, writes
# Capacitor's BuildConfig and the file Robolectric reads, and builds the empty native libraries
# that stand for MusicKit's (see README).
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
res="-S src/main/res -S node_modules/@capacitor/android/capacitor/src/main/res"
pkgs=com.getcapacitor.android

unpack() { # $1: the AARs, as maven-dependency-plugin lists them; $2: where their classes go
    for aar in $(tr ':' ' ' < "$1"); do
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2"
        done
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
        fi
    done
}
unpack "$t/aars.txt" "$t/classes"
unpack "$t/test-aars.txt" "$t/test-classes"

mkdir -p "$t/generated-sources/r/com/getcapacitor/android" "$t/native" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"

cat > "$t/generated-sources/r/com/getcapacitor/android/BuildConfig.java" <<'JAVA'
package com.getcapacitor.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
JAVA

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dalretra.musicbash
PROPS

for lib in c++_shared appleMusicSDK; do
    gcc -shared -fPIC -o "$t/native/lib$lib.so" -x c /dev/null
done
