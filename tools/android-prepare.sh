#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aars/{main,test}/*.aar and
# kotlin-android-extensions-<v>.jar to target/kotlin-plugins/.   Usage: android-prepare.sh <basedir> <target dir>
#  1. unzips each AAR, and its classes.jar (+ libs/*.jar) into target/classes (compile-scope AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor): Maven puts no AAR on a class path;
#  2. aapt: app res + every AAR's res -> target/robolectric/resources.ap_ (binary resources for Robolectric)
#     and R.java for the app package and each library package that has resources (--extra-packages);
#  3. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes;
#  4. rewrites kotlin-android-extensions (built for kotlin-compiler-embeddable) so kotlin-maven-plugin's
#     plain kotlin-compiler can load it: target/kotlin-plugins/android-extensions-compiler.jar.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$2
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/r
APK=$OUT/robolectric/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

for a in "$OUT"/aars/main/*.aar "$OUT"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done

mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN" "$(dirname "$APK")"
RES_ARGS=(-S "$RES")
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS+=(-A "$ASSETS")
EXTRA=()
for d in "$OUT"/aars/main/*/; do
  d=${d%/}
  unpack_classes "$d" "$OUT/classes"
  # androidx.* (brought by Firebase) repeats android.support's attributes in other formats: its R is made
  # from the support libraries' resources of the same names
  case $(basename "$d") in androidx.*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi ;;
  esac
  # a library needs its own R class only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then EXTRA+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
for d in "$OUT"/aars/test/*/; do
  unpack_classes "${d%/}" "$OUT/test-classes"
done
# kotlinc 1.7 crashes on .kotlin_module files written by Kotlin 2 (androidx.test:monitor 1.8.0)
rm -f "$OUT"/test-classes/META-INF/*.kotlin_module

EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
APP_PACKAGE=$(manifest_package "$MANIFEST")
rm -f "$APK"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$EXTRA_PKGS" \
  -F "$APK"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$(cd "$(dirname "$APK")" && pwd)/$(basename "$APK")
android_custom_package=$APP_PACKAGE
PROPS

KAE=$(ls "$OUT"/kotlin-plugins/kotlin-android-extensions-*.jar)
"$JAVA" "$BASE/tools/UnshadeKotlinPlugin.java" "$KAE" "$OUT/kotlin-plugins/android-extensions-compiler.jar"
