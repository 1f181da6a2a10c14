#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test}/ into
# something plain Maven can use:
#  1. each AAR is unzipped once to target/aar/<scope>/<name>/; its classes.jar (and
#     libs/*.jar) are unzipped into target/classes (main) or target/test-classes (test-only
#     AARs), so javac, surefire and Robolectric see them; the jar plugin keeps them out;
#  2. aapt compiles <main>/res plus every AAR's res/ (ours first) and <main>/assets into
#     target/<package>.ap_ and writes R.java for our package and every AAR package.
# usage: android-res.sh <basedir> <main dir (manifest, res, assets)> <package>
set -euo pipefail
B=$1 M=$2 PKG=$3
T=$B/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes" "$GEN"

explode() { # <dir with .aar files> <class output dir>
  local aar d j
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qqo "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        # aapt 1 rejects aapt2's short <id name="x"/> form and knows only API 29's
        # attributes (android:lStar is API 31; its R field is aliased below)
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr name="android:lStar"[[:space:]]*/>||g' {} +
      fi
      touch "$d/.done"
    fi
    if [ ! -f "$2/.aar/${d##*/}" ] || [ "$d/.done" -nt "$2/.aar/${d##*/}" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qqo "$j" -x 'META-INF/*' -d "$2" >/dev/null; fi
      done
      mkdir -p "$2/.aar"; touch "$2/.aar/${d##*/}"
    fi
  done
}
explode "$T/aar/main" "$T/classes"
explode "$T/aar/test" "$T/test-classes"

APK=$T/$PKG.ap_
ASSETS=$M/assets
if [ -f "$APK" ] && [ -z "$(find "$M/AndroidManifest.xml" "$M/res" \
      "$T/aar/main" "$0" $([ -d "$ASSETS" ] && echo "$ASSETS") -newer "$APK" -print -quit)" ]; then
  echo "aapt: $APK is up to date"; exit 0
fi

res_args=(-S "$M/res")
extra=()
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
asset_arg=()
if [ -d "$ASSETS" ]; then asset_arg=(-A "$ASSETS"); fi
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$M/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK" "${asset_arg[@]}" "${extra_arg[@]}"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar on API >= 31.
{ grep -rl 'int ColorStateListItem_lStar = ' "$GEN" || true; } | xargs -r sed -i -E \
  's|^([[:space:]]*public static (final )?int ColorStateListItem_)lStar = ([0-9]+);|&\n\1android_lStar = \3;|'
