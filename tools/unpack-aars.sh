#!/usr/bin/env bash
# Does for Maven what Android's build does with AARs: puts each AAR's classes on the class path
# (target/classes) and compiles the app's resources with the libraries' into the resource APK that
# Robolectric loads, with an R class for each library (the given com/example/ad_lib/R.java stays).
# Usage: tools/unpack-aars.sh AAR_DIR CLASSES_DIR R_DIR APK
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$rdir"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$classes"
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  # aapt reads neither aapt2's bare <id> tags nor attributes newer than Debian's framework.
  if grep -q '<id ' "$dir/res/values/values.xml" 2>/dev/null; then continue; fi
  sed -i '/name="android:lStar"/d' "$dir"/res/values/values.xml 2>/dev/null || true
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J "$rdir" -I "$framework" -F "$apk"
rm -f "$rdir/com/example/ad_lib/R.java"
