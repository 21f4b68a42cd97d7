#!/usr/bin/env bash
# Puts the support library AARs' classes on the class path and builds R and the resource apk with aapt.
# $1: Maven's build directory, $2: the framework-res.apk to link against.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-classes" "$target/test-aar-classes" "$target/generated-sources/r"

unpack() { # list file, folder to unpack into, classes folder
  local list=$1 dir=$2 classes=$3 i=0 aar
  [ -s "$list" ] || return 0
  mapfile -t aars < <(tr ':' '\n' < "$list")
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    if [ ! -d "$dir/$i" ]; then
      mkdir -p "$dir/$i"
      unzip -qo "$aar" -d "$dir/$i"
      for jar in "$dir/$i/classes.jar" "$dir/$i"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
      done
    fi
    echo "$dir/$i"
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}

mapfile -t dirs < <(unpack "$target/aars.txt" "$target/aars" "$target/aar-classes")
cp -r "$target/aar-classes/." "$target/classes/"
unpack "$target/test-aars.txt" "$target/test-aars" "$target/test-aar-classes" > /dev/null

res=(-S "$base/src/main/res")
packages=oms.mmc.app.almanac:oms.mmc:oms.mmc.liba_login
for d in "${dirs[@]}"; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done
packages=$(tr ':' '\n' <<< "$packages" | sort -u | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/app-resources.ap_"
