#!/bin/bash
# Makes R (the app's package plus --extra-packages: the app's other packages and each AAR's
# package) and the resource apk that Robolectric reads, with Debian's aapt.
# $1: the app module's target dir, $2: the android-libs target dir, $3: src/main.
set -e
target=$1; libs=$2; main=$3
res_args=(-S "$main/res")
packages="net.torberex.common:net.torberex.goods:net.torberex.order:net.torberex.user"
# The NumberButton replacement in stubs/ has its R too (the app reads its text_count id).
lib_packages=":ren.qinc.numberbutton"
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
for dir in "$libs"/aars/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    p=$(pkg_of "$dir/AndroidManifest.xml"); [ -n "$p" ] && lib_packages="$lib_packages:$p"
done
for dir in "$libs"/runtime-aars/*/; do
    p=$(pkg_of "$dir/AndroidManifest.xml"); [ -n "$p" ] && lib_packages="$lib_packages:$p"
done
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$packages$lib_packages" --version-code 1 --version-name 1.0
# A library's R only needs the app R's fields: inherit them instead of compiling 40 copies.
app_r="$gen/net/torberex/saltmall/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
classes=$(sed -n 's/.*public static class \([a-z_A-Z]*\) {.*/\1/p' "$app_r")
for p in ${lib_packages//:/ }; do
    r="$gen/${p//.//}/R.java"
    { echo "package $p;"; echo "public final class R {"
      for c in $classes; do echo "    public static final class $c extends net.torberex.saltmall.R.$c {}"; done
      echo "}"; } > "$r"
done
