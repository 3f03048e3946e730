#!/bin/bash
# Makes R (for the app and each AAR package) and the resources apk that Robolectric reads, with Debian's aapt.
set -e
aars="$1"; rdir="$2"; apk="$3"
cd "$(dirname "$0")/.."
args=(-S src/main/res)
pkgs=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$apk" -J "$rdir"
