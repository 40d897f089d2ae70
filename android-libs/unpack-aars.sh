#!/bin/bash
# Unzips each AAR copied to $1/aar-files (classes.jar and libs/*.jar) and each jar copied to
# $1/jar-files into $1/classes; an AAR's res and AndroidManifest.xml go to $1/aars/<name>/ for aapt.
set -e
target=$1
mkdir -p "$target/classes" "$target/aars"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$target/classes" 2>/dev/null
    done
    rm -rf "$dir/classes.jar" "$dir/libs"
done
# AndroidX AARs (run time only): classes to $1/runtime-classes, manifests to $1/runtime-aars.
mkdir -p "$target/runtime-classes" "$target/runtime-aars"
for aar in "$target"/runtime-aar-files/*.aar; do
    dir="$target/runtime-aars/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml -d "$dir"
    unzip -q -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$target/runtime-classes" 2>/dev/null || true
    rm -f "$dir/classes.jar"
done
for jar in "$target"/runtime-aar-files/*.jar; do
    unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$target/runtime-classes" 2>/dev/null || true
done
for jar in "$target"/jar-files/*.jar; do
    unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$target/classes"
done
