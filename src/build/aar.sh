#!/usr/bin/env bash
# Helpers for building an Android app with plain Maven + Debian's aapt (v1).
#
#   aar.sh explode <aar-files-dir> <exploded-dir> <classes-dir>
#       unzip every *.aar of <aar-files-dir> into <exploded-dir>/<name>/, make its res/
#       digestible for aapt v1, and copy classes.jar (+ libs/*.jar) contents into <classes-dir>;
#       writes <exploded-dir>/packages.txt (library packages that need an R class).
#   aar.sh aapt <manifest> <app-res-dir> <exploded-dir> <out-dir> [framework-res.apk] [assets-dir]
#       aapt package: app res first (highest priority), then every library res/ as overlay;
#       writes <out-dir>/resources.ap_ and R.java for the app and every library package
#       into <out-dir>/generated-sources/aapt.
set -euo pipefail

sanitize() {  # aapt v1 does not accept some things aapt2 writes into AARs
  local dir=$1
  [ -d "$dir/res" ] || return 0
  # <id name="x"/> -> <item type="id" name="x"/>; <attr format=".." name="android:x"/> -> <attr name="android:x"/>
  find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
     s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
     s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
     s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;'
  # aapt v1 rejects forward references (@id/x used before the @+id/x that creates it): declare them all
  local declared ids
  declared=$(grep -rhoE 'type="id" name="[^"]+"|name="[^"]+" type="id"' "$dir/res" --include='*.xml' | grep -oE 'name="[^"]+"' | sort -u || true)
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$dir/res" --include='*.xml' | sed 's#@+id/##' | sort -u || true)
  if [ -n "$ids" ]; then
    mkdir -p "$dir/res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      for i in $ids; do echo "$declared" | grep -qx "name=\"$i\"" || echo "  <item type=\"id\" name=\"$i\"/>"; done
      echo '</resources>'; } > "$dir/res/values/aapt1_ids.xml"
  fi
}

explode() {
  local files=$1 out=$2 classes=$3
  mkdir -p "$out" "$classes"
  : > "$out/packages.txt"
  shopt -s nullglob
  for aar in "$files"/*.aar; do
    local name dir pkg
    name=$(basename "$aar" .aar); dir=$out/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -q -o "$aar"); sanitize "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # keep META-INF/*.kotlin_module: kotlinc needs it to find top-level functions (core-ktx)
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then echo "$pkg" >> "$out/packages.txt"; fi
  done
}

run_aapt() {
  local manifest=$1 appres=$2 exploded=$3 out=$4
  local framework=${5:-/usr/share/android-framework-res/framework-res.apk}
  local assets=${6:-}
  command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
  [ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }
  local res_args=() d
  for d in "$exploded"/*/res; do res_args+=(-S "$d"); done
  local extra; extra=$(paste -sd: "$exploded/packages.txt")
  local gen=$out/generated-sources/aapt
  rm -rf "$gen"; mkdir -p "$gen"
  # aapt v1 takes one assets folder: the app's assets, then each library's (android-device-names' db)
  if [ -n "$assets" ]; then
    rm -rf "$out/assets"; mkdir -p "$out/assets"
    cp -r "$assets"/. "$out/assets"/
    for d in "$exploded"/*/assets; do if [ -d "$d" ]; then cp -rn "$d"/. "$out/assets"/; fi; done
    assets=$out/assets
  fi
  set -x
  aapt package -f -m --auto-add-overlay \
    -M "$manifest" \
    -S "$appres" "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    -F "$out/resources.ap_" \
    ${assets:+-A "$assets"} \
    --output-text-symbols "$out" \
    ${extra:+--extra-packages "$extra"}
}

cmd=$1; shift
case $cmd in
  explode) explode "$@" ;;
  aapt) run_aapt "$@" ;;
  *) echo "usage: $0 explode|aapt ..." >&2; exit 2 ;;
esac
