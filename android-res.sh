#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put every AAR in target/dependency.
# - unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so javac and the tests see them;
# - links app res + every AAR's res with aapt2 into target/res.apk (Robolectric's binary resources);
# - writes R.java for com.telraren.wetv and for each AAR package that has resources (non-empty R.txt);
# - writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt2 ] && [ -f "$FW" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aarx" "$T/generated-sources/r"
mkdir -p "$T/aarx" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkgs=() overlays=()
for a in "$T"/dependency/*.aar; do
  d=$T/aarx/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml")"); fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    overlays+=(-R "$d/res.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/aarx/app.zip"
aapt2 link -o "$T/res.apk" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --auto-add-overlay "${overlays[@]}" -R "$T/aarx/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res.apk
EOP
