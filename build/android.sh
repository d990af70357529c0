#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (target/aars-main, target/aars-test) into its own folder,
# puts its classes on the class path (target/classes, or target/test-classes for test-only AARs)
# and makes R for the app and for every AAR package with aapt.
set -euo pipefail
cd "$1"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=()
pkgs=()
for scope in main test; do
    while IFS= read -r aar; do
        rel="${aar#target/aars-$scope/}"
        dir="target/aar/$(echo "$rel" | tr '/' '_')"
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out=target/classes
        [ "$scope" = test ] && out=target/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done < <(find "target/aars-$scope" -name '*.aar' | sort)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.ap_
