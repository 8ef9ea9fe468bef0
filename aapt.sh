#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar: its classes go into target/classes, its
# resources join the aapt call, which makes R for the app and every library that has resources.
set -e
cd "$(dirname "$0")"
res=""
packages=""
mkdir -p target/classes target/aars target/generated-sources/r
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aars/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.apk
