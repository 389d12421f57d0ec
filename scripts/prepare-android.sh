#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto target/classes, res for aapt) and the apklib (src, res),
# runs aapt to make R and the resource package, and writes Robolectric's test_config.properties.
# Called by maven-antrun-plugin at generate-sources: prepare-android.sh <basedir> <build directory>
set -euo pipefail
base=$1; out=$2
aars=$out/aar; exploded=$out/aar-exploded; gen=$out/generated-sources/r
mkdir -p "$exploded" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
resargs=(); pkgs=()
for aar in "$aars"/*.aar "$aars"/*.apklib; do
  name=$(basename "${aar%.*}"); dir=$exploded/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar") && touch "$dir"
  fi
  [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar")
  # IcsLinearLayout (and the two indicators built on it) narrows a method that API 29+ made protected.
  [ -d "$dir/src" ] && rm -f "$dir"/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" ${extra:+--extra-packages "$extra"} -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
# aapt writes Manifest.java for the declared permission; the committed one stands in its place.
rm -f "$gen/org/renralor/android/g4partner/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=org.renralor.android.g4partner
PROPS
