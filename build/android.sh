#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling: unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class paths, makes their aapt2-era res readable to Debian's
# aapt v1, compiles the app's and their resources into target/resources.ap_ with R for every package,
# and writes the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar/x target/generated-sources/r
mkdir -p target/aar/x target/classes target/test-classes target/generated-sources/r target/assets \
    target/test-classes/com/android/tools
res=() pkgs=()
for aar in target/aar/*.aar; do
    d=target/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=target/classes
    case "$d" in */monitor-* | */espresso-*) out=target/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$d/res" ]; then
        rm -rf "$d"/res/*-v3[0-9]
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
            -e 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
    -S src/main/res "${res[@]}" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_merged_assets=$base/target/assets
android_custom_package=com.jaldatec.dictate
CONF
