#!/usr/bin/env bash
# Extract AAR deps (copied by maven-dependency-plugin) and run aapt.
# Usage: prepare.sh <basedir> <project.build.directory>
set -euo pipefail
base=$1; out=$2; work=$out/android
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work/x" "$out/generated-sources/r"
mkdir -p "$work/x" "$out/generated-sources/r" "$out/classes" "$out/test-classes"
S=(); pkgs=()
extract() {  # <aar> <dest classes dir> <collect res: 1|0>
  local aar=$1 dest=$2 d; d=$work/x/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  if [ "$3" = 1 ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era res -> aapt v1: <id name=x/> -> <item type="id">; no format= on android:* attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g' {} +
    # aapt v1 rejects forward @id/ refs in layouts that aapt2 accepts
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    S+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
shopt -s nullglob
for a in "$work"/aar-main/*.aar; do extract "$a" "$out/classes" 1; done
for a in "$work"/aar-test/*.aar; do extract "$a" "$out/test-classes" 0; done
pkgs+=(com.zalralor.devpackage); extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" "${S[@]}" \
  -I "$fw" -J "$out/generated-sources/r" -F "$work/resources.ap_" "${extra[@]}"
