#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links the app's resources with theirs through Debian's aapt.
# Writes R for the app and each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target="$1"
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
exploded="$target/aar-exploded"
rm -rf "$exploded" "$target/ids" "$target/generated-sources/r"
mkdir -p "$exploded" "$target/classes" "$target/ids/res/values" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$exploded/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads none of the newest framework resources: drop the -v30 and later folders.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# Attributes newer than the API-29 framework (androidx.core's android:lStar, API 31) are
# unknown to aapt v1. Where a library's values name one (declare-styleable or style item), it
# becomes a local attr "android_X", declared once below with the format of the library's own
# attr "X" if it has one, so R keeps the field the library's code reads (ColorStateListItem_android_lStar).
known=$(aapt dump resources "$framework" | sed -n 's#^ *spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u)
newer=$(grep -rhoE --include='*.xml' 'name="android:[A-Za-z0-9_]+"' "$exploded"/*/res/values* 2>/dev/null \
  | sed 's#name="android:##; s#"##' | sort -u | comm -23 - <(echo "$known") || true)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for attr in $newer; do
    grep -rlF --include='*.xml' "name=\"android:$attr\"" "$exploded"/*/res/values* \
      | xargs -r sed -i "s#name=\"android:$attr\"#name=\"android_$attr\"#g"
    format=$(grep -rhoE --include='*.xml' "<attr [^>]*name=\"$attr\"[^>]*>" "$exploded"/*/res/values* \
      | sed -n 's#.*format="\([^"]*\)".*#\1#p' | head -1 || true)
    echo "  <attr name=\"android_$attr\"${format:+ format=\"$format\"}/>"
  done
  echo '</resources>'
} > "$target/ids/res/values/attrs.xml"

# Library layouts name ids before they are declared: declare every @+id once.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$exploded"/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$target/ids/res/values/ids.xml"
res_args+=(-S "$target/ids/res")

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
