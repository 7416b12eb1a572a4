#!/usr/bin/env bash
# Unpacks the aar dependencies copied to target/aars (classes into target/classes, res for aapt),
# then runs Debian's aapt: R.java for the app's packages and each library's, and the resource apk
# that Robolectric reads.  Usage: aar-aapt.sh <target dir> <project dir> <framework-res.apk>
set -euo pipefail
T=$1; B=$2; FW=$3
rm -rf "$T/aar" "$T/generated-sources/r" "$T/res-apk"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/res-apk"
RES_ARGS=(); PKGS=(com.syrira.syriraSDK); shopt -s nullglob
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
  for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# What Debian's aapt 10 cannot read in newer aar resources: <id> tags, formats on android: attrs,
# and forward references to ids.
find "$T/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
find "$T/aar" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --custom-package com.elmedor.cebo --extra-packages "$EXTRA" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -F "$T/res-apk/resources.ap_" -J "$T/generated-sources/r"
