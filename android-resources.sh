#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes, and has Debian's aapt make R for the app and
# the libraries and target/resources.ap_ (resources and assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/aar-ids/values"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not read three AAPT2-era forms; rewrite them in the unpacked copy.
        find "$dir/res" -name '*.xml' -exec perl -0pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
            s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$T/classes/META-INF"

# Material's layouts name some ids with @id before their @+id: declare every id up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T"/aar/*/res 2>/dev/null | sort -u \
        | sed -E 's/@\+id\/(.*)/    <item type="id" name="\1"\/>/'
    echo '</resources>'
} > "$T/aar-ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -S "$T/aar-ids" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
