#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class path (their classes into target/classes),
# runs aapt over src/main/res and the AARs' res to make R for the app and each library package, and
# writes the config through which Robolectric finds the packaged resources.
# Usage: bash build/resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
top=$(pwd)
target=$top/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/aar-ids/values" "$target/assets"

res_args=(-S src/main/res)
packages=()
ids=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] || continue
    # aapt v1 takes neither <id name=".."/> nor a format on a redeclared android: attr.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"#<item type="id" name="\1"#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -f "$dir/R.txt" ] && ids+=($(awk '$2 == "id" { print $3 }' "$dir/R.txt"))
done

# Layouts of the libraries use @id/x before any @+id/x: declare every id they list.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    printf '    <item type="id" name="%s"/>\n' $(printf '%s\n' "${ids[@]}" | sort -u)
    echo '</resources>'
} > "$target/aar-ids/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" -S "$target/aar-ids" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$target/generated-sources/r" -F "$target/wifisecurity.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/wifisecurity.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.security.wifisecurity
PROPS
