#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources from the project folder:
#   tools/android-res.sh <build dir> <framework-res.apk> <app package>
# In : src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional),
#      <build dir>/aar/{main,test}.list   AAR files, ':'-separated (maven-dependency-plugin build-classpath)
# Out: <build dir>/classes, <build dir>/test-classes   each AAR's classes.jar (+ libs/*.jar) unpacked
#      <build dir>/resources.ap_                        binary resources + manifest (aapt2 link)
#      <build dir>/generated-sources/r/**/R.java        R of the app (final ids) and of each AAR package
#      <build dir>/test-classes/com/android/tools/test_config.properties   where Robolectric finds them
set -euo pipefail
T=$1 FRAMEWORK=$2 APP_PKG=$3
TOOLS=$(cd "$(dirname "$0")" && pwd)
AAPT2=${AAPT2:-aapt2}
command -v "$AAPT2" >/dev/null || { echo "aapt2 missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
CFG=$T/test-classes/com/android/tools/test_config.properties
GEN=$T/generated-sources/r

# 0. nothing to do when no input changed since the last run (keeps R.java, so javac can skip too)
STAMP=$T/android-res.stamp
state=$({ cat "$T/aar/main.list" "$T/aar/test.list"; echo " $FRAMEWORK $APP_PKG"
          find src/main/res src/main/AndroidManifest.xml src/main/assets "$TOOLS" -type f -printf '%p %T@ %s\n' 2>/dev/null | sort || true
        } | md5sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$state" ] && [ -f "$T/resources.ap_" ] && [ -f "$CFG" ] && [ -d "$GEN" ]; then
  exit 0
fi
rm -f "$STAMP"

# 1. unpack each AAR into its own folder; its classes go to the output folder of its scope
unpack() { # <list file> <folder> <classes dir>
  rm -rf "$2"; mkdir -p "$2" "$3"
  local aar d j
  for aar in $(tr ':' '\n' < "$1"); do
    d=$2/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$3"; done
  done
  return 0
}
unpack "$T/aar/main.list" "$T/aar/main" "$T/classes"
unpack "$T/aar/test.list" "$T/aar/test" "$T/test-classes"

# 2. aapt2 compile: the app's res and each AAR's res/
FLAT=$T/aapt2
rm -rf "$FLAT" "$GEN"; mkdir -p "$FLAT" "$GEN"
overlays=() pkgs=() assets=()
for d in "$T"/aar/main/*/; do
  d=${d%/}; name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$FLAT/$name.zip"
    overlays+=(-R "$FLAT/$name.zip")
  fi
  # a library whose R.txt lists symbols has code that reads <its package>.R
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done
"$AAPT2" compile --dir src/main/res -o "$FLAT/app.zip"

# 3. aapt2 link against Debian's API 29 framework: libraries as overlays, the app last so that it wins;
#    R.java for the app (final ids: switch cases work) and, with the same ids, for each library package
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
"$AAPT2" link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$FLAT/app.zip" --auto-add-overlay "${assets[@]}" \
  --java "$GEN" --custom-package "$APP_PKG" --extra-packages "$extra"

# 4. Robolectric reads this from the test class path (keys of org.robolectric.internal.DefaultManifestFactory)
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "$state" > "$STAMP"
