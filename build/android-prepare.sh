#!/usr/bin/env bash
# Puts the AndroidX AARs that Maven copied to target/aar/{main,test} on the classpath (their
# classes.jar and libs/*.jar unpacked into target/classes or target/test-classes), patches their
# resources for aapt v1, then builds the app's resource table target/app.ap_ and the libraries' R
# classes. The committed R.java stays the app's R; res/values/public.xml keeps its ids.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt

packages=()
resources=()
for kind in main test; do
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/$kind/*.aar; do
        # the test folder gets every AAR: those of main are unpacked once, as main's
        [ "$kind" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
        dir=$target/aar/$kind/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
        done
        [ "$kind" = main ] || continue
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
        if [ -d "$dir/res" ]; then
            # aapt v1 knows neither aapt2's <id name="x"/> nor the API 31 attribute android:lStar
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
            # core-splashscreen's API 31 theme: the pre-31 Theme.SplashScreen serves every SDK
            case "$dir" in *core-splashscreen*) rm -rf "$dir/res/values-v31" ;; esac
            resources+=(-S "$dir/res")
        fi
    done
done

rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${resources[@]}" --extra-packages "$extra" -J "$gen" \
    --output-text-symbols "$target" -F "$target/app.ap_"
rm "$gen/com/brisarel/androidbatteryinfo/R.java"
