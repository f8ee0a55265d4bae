#!/bin/bash
# 1) unpack each AAR in target/aar-files/{main,test} to target/aar/<name>/ ;
#    its classes.jar and libs/*.jar are extracted into target/classes (main) or
#    target/test-classes (AARs only the tests bring, e.g. androidx.test:monitor).
# 2) run Debian's aapt: R.java for the app package, the extra packages and every AAR package
#    that has resources (same ids everywhere), and target/resources.apk for Robolectric.
set -euo pipefail
BASE=$1; TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.talratix.ytzzb
EXTRA="com.talratix.zzb:com.example.jiaodong.tianqi:com.wang.avi"
AAR=$TARGET/aar; GEN=$TARGET/generated-sources/r
mkdir -p "$AAR" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

extract_jars() { # $1 = unpacked aar dir, $2 = class output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$j" && rm -rf META-INF)
  done
}
for f in "$TARGET"/aar-files/main/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar); d=$AAR/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    extract_jars "$d" "$TARGET/classes"
  fi
done
for f in "$TARGET"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  [ -f "$TARGET/aar-files/main/$n.aar" ] && continue     # already on the main class path
  d=$TARGET/aar-test/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    extract_jars "$d" "$TARGET/test-classes"
  fi
done

S_ARGS=(-S "$BASE/src/main/res")
for d in "$AAR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA="$EXTRA:$pkg"
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${S_ARGS[@]}" \
  "${ASSETS[@]}" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/resources.apk"
