#!/usr/bin/env bash
# Called by maven-antrun-plugin (generate-sources): runs Debian's aapt over the app's
# res/ and the res/ of every unpacked AAR, writing
#   target/generated-sources/r/**/R.java  (the app's R and one R per AAR package)
#   target/android/resources.ap_          (resources.arsc + binary manifest, for Robolectric)
# Usage: aapt-res.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 fw=$3
aar=$target/aar gen=$target/generated-sources/r out=$target/android
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out/assets"
# 1. unpack each AAR (copied by maven-dependency-plugin to aar/files/{all,main}) into aar/<name>/,
#    and its classes.jar + libs/*.jar into target/classes (main scope) or target/test-classes (test only)
unz() { if command -v unzip >/dev/null; then local rc=0; unzip -qo "$1" -d "$2" "${@:3}" 2>/dev/null || rc=$?; [ $rc -le 1 ] || [ $rc -eq 11 ]; else (mkdir -p "$2" && cd "$2" && jar xf "$1" "${@:3}"); fi; }
mkdir -p "$target/classes" "$target/test-classes"
for f in "$aar"/files/all/*.aar; do
  n=$(basename "$f" .aar); d=$aar/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unz "$f" "$d"
    if [ -f "$aar/files/main/$n.aar" ]; then dest=$target/classes; else dest=$target/test-classes; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unz "$j" "$dest"; fi; done
    # aapt (v1) can't read what AAPT2 wrote into AAR values: <id name="x"/> -> <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      # nor a framework attribute given a format again inside a styleable (constraintlayout)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      # nor an id referenced before the layout declares it: declare it where it is referenced
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
done
# android: attributes newer than Debian's framework-res (API 29), e.g. android:lStar (API 31):
# aapt can't resolve them, so drop them from styleables and XML files (R.styleable.*_android_lStar then
# does not exist; code reaching for it would fail with NoSuchFieldError)
aapt dump resources "$fw" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+:' | sed 's#android:attr/##; s/:$//' | sort -u > "$aar/.fw-attrs"
for m in $(cat "$aar"/*/res/values*/*.xml 2>/dev/null | grep -oE '<attr name="android:[A-Za-z0-9_]+"' | sed -E 's/.*android:([^"]+)"/\1/' | sort -u | comm -23 - "$aar/.fw-attrs"); do
  echo "aapt-res: dropping android:$m (not in $fw)"
  grep -rlE "android:$m\b" "$aar"/*/res | xargs -r sed -i -E "/<attr name=\"android:$m\"\s*\/>/d; s/\s+android:$m=\"[^\"]*\"//g"
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"
res_args=() pkgs=()
for d in "$aar"/*/; do
  [ "$(basename "$d")" = files ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # every library whose R.txt is not empty gets its own R class (as the Android Gradle plugin does)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$out/assets/"; fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# R classes that the code imports but no library brings (the document-capture SDK's)
extra=$extra:com.lanlazo.misnap:com.lanlazo.misnap.workflow
# the check-deposit SDK's R classes, from the app's own resources
extra="$extra:com.renvilio.sdk.android:com.renvilio.sdk.android.ux"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" -J "$gen" -F "$out/resources.ap_" -A "$out/assets" \
  --extra-packages "$extra"
echo "aapt: R for $(find "$gen" -name R.java | wc -l) packages; $(du -k "$out/resources.ap_" | cut -f1) KiB resource apk"
# the hand-written R classes of the project stay: drop aapt's R for the packages that have one
for r in $(cd "$base/src/main/java" && find . -name R.java); do rm -f "$gen/$r"; done
# android:lStar (dropped above) is back in the one styleable that reads it: androidx.core's colour-state-list
# inflater (hence every MaterialButton) looks up ColorStateListItem_android_lStar; the runtime framework has it
grep -rl 'int\[\] ColorStateListItem = {' "$gen" | xargs -r perl -0pi -e 's/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f, )/${1}0x01010647, /; s/(ColorStateListItem_alpha = )2;/${1}3;\n        public static final int ColorStateListItem_android_lStar = 2;/; s/(ColorStateListItem_lStar = )3;/${1}4;/'
