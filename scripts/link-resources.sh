#!/bin/bash
# Unpacks each AAR that Maven copied to <build dir>/aar onto the class path (<build dir>/classes) and links
# src/main/res with the AARs' resources through aapt into R classes and the resource table that
# Robolectric loads (<build dir>/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
RES=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  # Test-scope AARs (androidx.test, which Robolectric needs) go onto the test class path only.
  dest="$T/classes"
  case "$(basename "$aar")" in androidx.test.*) dest="$T/test-classes" ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSET_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
ASSETS="$T/assets"
[ -d src/main/assets ] && ASSETS=$PWD/src/main/assets
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=com.rallerex.storage
PROPS
