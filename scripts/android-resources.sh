#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), from the project base dir.
# Inputs : target/aar-files/main/*.aar  (AARs of compile/runtime scope, copied by maven-dependency-plugin)
#          target/aar-files/test/*.aar  (AARs of test scope only, e.g. androidx.test:monitor)
# Outputs: target/classes/**            (classes.jar + libs/*.jar of every main AAR, unzipped)
#          target/test-classes/**       (classes.jar of every test-only AAR, unzipped)
#          target/generated-sources/r/  (R.java for the app package and for every AAR package)
#          target/resources.ap_         (compiled resources + manifest + assets, read by Robolectric)
#          target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "${1:-.}"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# unzip every copied .aar into target/aar/<scope>/<file name without .aar>/
for scope in main test; do
  rm -rf $T/aar/$scope; mkdir -p $T/aar/$scope
  for f in $T/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p $T/aar/$scope/$n
    unzip -q -o "$f" -d $T/aar/$scope/$n
  done
done

# aapt 1 (Debian's aapt 10) cannot read two constructs that newer AGP writes into AAR values XML;
# rewrite them into the equivalent aapt-1 form (meaning unchanged):
#   <id name="x"/>                                   -> <item type="id" name="x"/>
#   <attr format="float" name="android:alpha"/> inside declare-styleable -> <attr name="android:alpha"/>
for f in $T/aar/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$f"
done

unjar() { # unzip a jar's classes (not its META-INF) into a class dir
  unzip -q -o "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 1 ] || { echo "unzip failed: $1" >&2; exit 1; }
}

RES_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar/main/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
if [ -d $T/aar/test ]; then
  for d in $T/aar/test/*/; do
    d=${d%/}
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" $T/test-classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" $T/test-classes; done
  done
fi
# aapt 1 rejects a layout's @id/x that is only created (@+id/x) later or in another file (aapt 2 allows it):
# declare every id that any resource XML mentions, in one extra lowest-priority res dir.
IDS=$T/aar-ids/res/values; rm -rf $T/aar-ids; mkdir -p $IDS
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $T/aar/main/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $IDS/ids.xml
RES_ARGS+=(-S $T/aar-ids/res)

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-resources: ${#PKGS[@]} AAR packages with resources, R for $APP_PKG + extra packages" >&2
