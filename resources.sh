#!/usr/bin/env bash
# Unpacks the library AARs' classes and compiles all resources with aapt into R.java and a resource apk.
set -euo pipefail
out=target; mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res); pkgs=()
[ -d src/main/assets ] && res+=(-A src/main/assets)
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
# R packages that the code imports besides the manifest's own.
pkgs+=(emoji.keyboard.emoticonkeyboard com.yahoo.search.yhssdk com.android.inputmethod.latin com.brinefen.keyboard.kbd
  com.facebook com.facebook.ads com.google.android.gms com.welveren.core.sdk com.applovin.sdk
  com.applovin.mediation.adapters.facebook com.solberen.bidder com.android.databinding.library)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r --extra-packages "$extra" -F $out/resources.ap_
mkdir -p $out/test-classes
for a in $out/aar-test/*.aar; do [ -f "$a" ] && unzip -p "$a" classes.jar > $out/t.jar && unzip -qo $out/t.jar -d $out/test-classes; done; rm -f $out/t.jar
# The app's sources, less the files that README.md's excluded list names (EXCLUDED_FROM names another list).
rm -rf $out/generated-sources/app; mkdir -p $out/generated-sources/app
sed -n '/excluded: begin/,/excluded: end/s/^- `\(src\/main\/java\/[^`]*\.java\)`.*/\1/p' "${EXCLUDED_FROM:-README.md}" | sort -u > $out/excluded.txt
(cd src/main/java && find . -name '*.java' | sed 's|^\./|src/main/java/|' | sort) | comm -23 - $out/excluded.txt \
  | while read -r f; do d=$out/generated-sources/app/${f#src/main/java/}; mkdir -p "${d%/*}"; ln "$f" "$d"; done
