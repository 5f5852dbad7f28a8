#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar-files and puts
# each one's classes.jar on the class paths (main AARs into target/classes, test ones into
# target/test-aar-classes, which surefire adds). Then Debian's aapt makes R, for the app and for
# every library with resources, and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target

unpack() {
    mkdir -p "$2"
    for a in "$t/aar-files/$1"/*.aar; do
        d=$t/aar/$1/$(basename "$a" .aar)
        rm -rf "$d"
        mkdir -p "$d"
        (cd "$d" && jar xf "$a")
        (cd "$2" && jar xf "$d/classes.jar")
    done
}
unpack main "$t/classes"
unpack test "$t/test-aar-classes"

res="-S $base/src/main/res"
packages=
for d in "$t"/aar/main/*; do
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res="$res -S $d/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$p"
    fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
END
