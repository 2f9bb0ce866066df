#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied into target/aar so that their classes are on the
# class path (target/classes), and runs Debian's aapt once to make R for the app, for its other R packages and for
# every AAR, and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PACKAGES="com.nl.launcher:com.welrovan.sidebar:com.welrovan.theme:com.calvetec.battery:com.example.search"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"
res_args=() extra="$APP_PACKAGES"
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar) dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && extra="$extra:$pkg"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
bash tools/area-r.sh sidebar com.welrovan.sidebar
bash tools/area-r.sh battery com.calvetec.battery
bash tools/area-r.sh search com.example.search
bash tools/area-r.sh theme com.welrovan.theme
