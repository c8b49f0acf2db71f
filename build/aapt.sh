#!/bin/sh
# Unpacks each aar on the build's classpath (classes into target/classes, or target/test-classes
# for test-only ones) and runs Debian's aapt once over the app's and the aars' resources: R classes
# into target/generated-sources/r and the resource package into target/resources.ap_ (Robolectric
# reads it).
set -e
mkdir -p target/aars target/classes target/test-classes target/generated-sources/r src/main/assets
packages=""
resources=""
for aar in $(tr ':' ' ' < target/test-aars.txt); do
  dir=target/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  if grep -q "$aar" target/aars.txt; then
    classes=target/classes
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="${packages:+$packages:}$package"
    [ -d "$dir/res" ] && resources="$resources -S $dir/res"
  else
    classes=target/test-classes
  fi
  [ -f "$dir/classes.jar" ] && (cd $classes && unzip -q -o "../../$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $resources \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
