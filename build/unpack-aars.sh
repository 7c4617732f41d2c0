#!/bin/sh
# Puts the androidx AARs that Maven copied to target/aars (target/test-aars) onto the class paths:
# their classes go to target/classes (target/test-classes), their resources through Debian's aapt
# into target/app.ap_ with every library's R class, and Robolectric gets its test_config.
set -e
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1: folder of AARs, $2: class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt is v1: it knows neither aapt2's <id> tag nor API 31's android:lStar.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id /<item type="id" /' -e '/android:lStar/d' {} +
    fi
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

RES=""; PACKAGES=""
for dir in "$T"/aar/*; do
  [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] || continue
  RES="$RES -S $dir/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
done
rm -rf "$T/r-src"; mkdir -p "$T/r-src"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$FRAMEWORK" \
  -J "$T/r-src" --extra-packages "$PACKAGES" -F "$T/app.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name '*.java')

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example
PROPS
