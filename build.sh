#!/bin/sh
# Builds the app with Maven: first unpacks the AARs (Maven puts none on a class path), merges their
# classes into target/aars/classes.jar and makes R with Debian's aapt; then runs mvn with the given goals.
set -e
cd "$(dirname "$0")"
AARS=target/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $AARS/classes.jar ] || [ pom.xml -nt $AARS/classes.jar ]; then
    rm -rf $AARS
    mvn -q -B dependency:copy-dependencies -Dmdep.prependGroupId=true -DincludeTypes=aar -DoutputDirectory=$AARS/files
    mkdir -p $AARS/classes
    for aar in $AARS/files/*.aar; do
        dir=$AARS/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $AARS/classes
        done
    done
    rm -f $AARS/classes/META-INF/MANIFEST.MF
    (cd $AARS/classes && jar cf ../classes.jar .)
fi
# R for the app and for each AAR that has resources.
RES="-S src/main/res"
PACKAGES=""
for dir in $AARS/unpacked/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="${PACKAGES:+$PACKAGES:}$package"
    fi
done
rm -rf $AARS/gen && mkdir -p $AARS/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
    -J $AARS/gen -F $AARS/resources.ap_ --extra-packages "$PACKAGES"
# Robolectric finds the manifest and the resources through this file on the test class path.
mkdir -p $AARS/test-config/com/android/tools
cat > $AARS/test-config/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$AARS/resources.ap_
android_custom_package=fr.evroza.pirouetteanimateur
PROPERTIES
exec mvn -B "$@"
