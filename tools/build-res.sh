#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes, their res/ is compiled with the app's by Debian's aapt into target/app.ap_
# (read by Robolectric), and R.java for every package is written to target/generated-sources/r.
set -e
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r
RES="-S src/main/res"
PKGS="com.dravania.pokhrel.filechooser:com.nordenor.pokhrel.dravania.avtplayer"
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/app.ap_
