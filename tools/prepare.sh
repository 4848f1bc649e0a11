#!/bin/bash
# Build step run by Maven in `initialize` (pom.xml): unpacks the AARs onto the class path, copies the sources
# that build (src/main/java and stubs/ less not-building.txt) into target/src-main, and makes R with aapt v1.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="$1"
T=target

# AARs: classes (with their Kotlin module files) into target/classes, resources kept for aapt
rm -rf $T/aars $T/src-main $T/res-fixed $T/generated-sources/r $T/classes $T/kotlin-classes $T/kapt-classes $T/kaptStubs $T/generated-sources/kapt
mkdir -p $T/aars $T/classes $T/test-classes $T/src-main $T/generated-sources/r $T/res-fixed
unpack() { # aar-file, class output folder, keep kotlin modules?
  local aar="$1" out="$2" keep="$3" dir=$T/aars/$(basename "$1" .aar)
  mkdir -p "$dir" && unzip -qqo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [ "$keep" = yes ]; then unzip -qqo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' >/dev/null
    else unzip -qqo "$jar" -d "$out" -x 'META-INF/*' >/dev/null; fi
  done
}
for aar in $T/aar-deps/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/classes yes; done
for aar in $T/test-aar-deps/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes no; done

# sources that build
cp -r src/main/java/. $T/src-main/
if [ -d stubs ]; then cp -r stubs/. $T/src-main/; fi
(cd $T/src-main && { grep -v '^#' ../../not-building.txt || true; } | xargs -r rm -f)

# resources: aapt v1 reads no aapt2-only syntax, so fix copies
fix() { # res folder, copy
  cp -r "$1" "$2"
  find "$2" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find "$2" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s{(<attr\s[^>]*name="android:[^>]*>)}{my $a=$1; $a=~s/\s+format="[^"]*"//; $a}ge; $s#gse' {} +
  find "$2" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}
args=(-S $T/res-fixed/app)
extra=com.valtemex.melody:com.bytedance.tools:com.effective.android.panel:com.lxj.xpopup
fix src/main/res $T/res-fixed/app
for dir in $T/aars/*/; do
  name=$(basename "$dir")
  [ -d "$dir/res" ] || continue
  fix "$dir/res" "$T/res-fixed/$name"
  args+=(-S "$T/res-fixed/$name")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra="$extra:$pkg"
  fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" "${args[@]}" \
  -J $T/generated-sources/r --custom-package com.pelroza.space --extra-packages "$extra" -F $T/resources.ap_

# where Robolectric finds the app's manifest and resources
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.pelroza.space
PROPS
