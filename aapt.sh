#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then builds R for the app and every unpacked AAR package, and the resource APK Robolectric loads.
# Arguments: <unpacked AAR dir> <R output dir> <resource APK>
set -euo pipefail
aars=$1; out=$2; apk=$3
cd "$(dirname "$0")"
res=(-S src/main/res); pkgs=()
for f in "$aars"/*.aar; do
    [ -d "${f%.aar}" ] || unzip -q -o "$f" -d "${f%.aar}"
done
for d in "$aars"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$out"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$apk" --extra-packages "$extra"
