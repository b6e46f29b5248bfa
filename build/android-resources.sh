#!/usr/bin/env bash
# Unpacks the libraries' AARs onto the class paths and compiles the app's resources with
# Debian's aapt 1 (see ../shared/android-build.md): writes R for every package and target/resources.ap_.
set -euo pipefail
framework="$1"
t=target
mkdir -p $t/classes $t/test-classes $t/unpacked $t/generated-sources/r

unpack() { # aar dir, classes dir
  local aar="$1" out="$t/unpacked/$(basename "$1" .aar)"
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    # aapt 1 reads neither <id name=…/> nor framework attributes newer than API 29.
    find "$out/res" -path '*/values*/*.xml' -print0 2>/dev/null | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' || true
  fi
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aars/*.aar; do
  [ -e "$t/aars/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

# One aapt call over the app's and the libraries' resources; one R per package, same ids.
skip=" androidx.lifecycle.ktx androidx.lifecycle.viewmodel.ktx androidx.savedstate.ktx "
res=(-S src/main/res) pkgs=(de.blinkt.publifon_datos)
for d in $t/unpacked/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -e "$t/aars/$(basename "$d").aar" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [[ "$skip" != *" $p "* ]] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.cordova.payjoy
P
[ -f stubs/certs.sh ] && bash stubs/certs.sh $t/stub-certs
exit 0
