#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that it copied to target/aars, puts their classes on the compile and test class paths, and makes
# the R classes and the resource package with aapt; test_config.properties shows Robolectric both.
set -e
cd "$(dirname "$0")/.."
root=$PWD
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
packages=()
for kind in main test; do
    classes=target/classes
    [ $kind = test ] && classes=target/test-classes
    for aar in target/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
# The app's own Manifest.java holds its permission names; drop the copy that aapt writes.
rm -f target/generated-sources/r/com/zalvabex/ioslockscreen/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.zalvabex.ioslockscreen
PROPS
