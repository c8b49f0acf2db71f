#!/bin/sh
# Unpacks each aar on the build's classpath (classes into target/classes) and runs Debian's aapt
# once over the app's and the aars' resources: R classes into target/generated-sources/r and the
# resource package into target/resources.ap_ (Robolectric reads it).
set -e
mkdir -p target/aars target/classes target/generated-sources/r src/main/assets
packages=""
resources=""
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=target/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && (cd target/classes && unzip -q -o "../../$dir/classes.jar" -x 'META-INF/*')
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages="${packages:+$packages:}$package"
  [ -d "$dir/res" ] && resources="$resources -S $dir/res"
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $resources \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
