#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the AARs that copy-dependencies left in
# target/aars, puts their classes on the classpath (target/classes) and has Debian's aapt (v1)
# compile the app's and the libraries' resources into target/resources.apk, with R classes for the
# library packages. The app's own R is the hand-given R.java; its ids are pinned through a
# public.xml derived from it (build/public_xml.py).
set -euo pipefail
T=$1; FW=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$T/aar" "$T/generated-sources/r" "$T/public-res"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/public-res/values" "$T/test-classes/com/android/tools"
pkgs=""
libres=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects some aapt2-era XML: rewrite it plainly.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    libres+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
python3 "$ROOT/build/public_xml.py" "$ROOT/src/main/java/ar/gob/telvizo/mobile/android/contribuyentes/monotributo/R.java" \
  "$ROOT/src/main/res" > "$T/public-res/values/public.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" -S "$T/public-res" "${libres[@]}" \
  "${assets[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.apk" \
  --extra-packages "$pkgs"
# The app's R is the given R.java: keep only the libraries' R classes.
rm -f "$T/generated-sources/r/ar/gob/telvizo/mobile/android/contribuyentes/monotributo/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
PROPS
