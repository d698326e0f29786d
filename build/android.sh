#!/usr/bin/env bash
# Unpacks the AARs Maven copied (their classes onto the class paths) and makes every R class and
# the compiled resource table with Debian's aapt.
# $1 target dir, $2 framework-res.apk, $3 the project's own R packages.
set -euo pipefail
target=$1; framework=$2; packages=$3
unpack() { # $1 folder of .aar files, $2 where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
        done
    done
}
unpack "$target/aars" "$target/classes"
res=(-S src/main/res)
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
unpack "$target/test-aars" "$target/test-aar-classes"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"
