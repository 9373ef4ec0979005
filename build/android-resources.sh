#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars (classes into <target>/classes),
# then runs Debian's aapt once over the app's res and every library's res: R.java for the app and for each
# library package, and the resource package Robolectric reads (<target>/gearphone.ap_).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
out=$target/aar
gen=$target/generated-sources/r
mkdir -p "$out" "$target/classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 does not take aapt2's <id name="x"/> in values files.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
    done
    if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/gearphone.ap_" \
    ${extra:+--extra-packages "$extra"}
# The app's Manifest.java is a committed source: aapt's copy must not stand beside it.
rm -f "$gen/com/telrotra/contro/gearphone/Manifest.java"
