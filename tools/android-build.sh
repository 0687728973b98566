#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies
# put in target/aars (their classes go to target/classes, as Maven puts no AAR on a class path),
# makes R for the app, its modules and each AAR package with aapt, writes the resource package and
# Robolectric's test_config.properties, and stages src/main/java less the files build-excludes.txt names.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/aar $t/aarclasses $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
packages=(ru.raltenor.maps ru.raltenor.discounts ru.raltenor.core ru.raltenor.mvp ru.raltenor.biometric_auth ru.raltenor.flutterfilepicker)
res=(-S src/main/res)
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "../../aars/$name.aar")
    # aapt v1 does not know <id name=".."/> in values (same meaning as <item type="id" ../>),
    # nor a format given again to a framework attribute.
    [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[a-z|]*" name="android:#<attr name="android:#g' {} +
    [ -f "$dir/classes.jar" ] && (cd $t/aarclasses && unzip -qo "../aar/$name/classes.jar")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
cp -r $t/aarclasses/. $t/classes/
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ru.raltenor
PROPS
rm -rf $t/src && cp -r src/main/java $t/src
sed -e '/^#/d' -e '/^\s*$/d' build-excludes.txt | awk '{print $1}' | (cd $t/src && xargs -r rm -f)
