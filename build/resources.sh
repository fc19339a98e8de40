#!/usr/bin/env bash
# Unpacks the AndroidX/Material/Shizuku AARs that copy-dependencies put in target/aars/<scope>/:
# their classes go to target/classes (test AARs to target/test-classes), their resources are compiled
# with aapt2 and linked with the app's into target/app.ap_, and R.java is generated for the app and
# for each library package. Called by exec-maven-plugin at generate-sources with the build directory.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/flat" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

libs=()
packages=()
for aar in "$target"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  scope=$(basename "$(dirname "$aar")")
  out=$work/aar/$name
  mkdir -p "$out"
  unzip -qo "$aar" -d "$out"
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes" || true
  done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    aapt2 compile --dir "$out/res" -o "$work/flat/$name.zip"
    libs+=("$work/flat/$name.zip")
  fi
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  "${libs[@]}" --auto-add-overlay -R "$work/flat/app.zip" \
  --stable-ids "$base/build/stable-ids.txt" \
  --java "$target/generated-sources/r" --extra-packages "$extra" \
  -o "$target/app.ap_"
