#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class path,
# links the resources with Debian's aapt2 (writing R and the resource APK Robolectric reads),
# and copies the sources without the files named in build/excluded.txt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar and libs/*.jar into target/classes, res kept for the link.
stamp="$target/aar/.stamp"
if [ ! -f "$stamp" ] || [ "$base/pom.xml" -nt "$stamp" ]; then
    rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes"
    for aar in "$target"/aars/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$target/aar/$name"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
    done
    # the SDK's own res is not used by the app
    rm -rf "$target/aar"/dji-sdk-*/res
    for dir in "$target"/aar/*/; do
        [ -d "$dir/res" ] && aapt2 compile --dir "$dir/res" -o "$dir/res.flat.zip"
    done
    touch "$stamp"
fi

# 2. Sources without the excluded files (one list: build/excluded.txt).
rm -rf "$target/src" && mkdir -p "$target/src"
sed -n '/^\s*#/d; s#^src/main/java/##p' "$base/build/excluded.txt" > "$target/excluded.tar"
tar -C "$base/src/main/java" -cf - -X "$target/excluded.tar" . | tar -C "$target/src" -xf -
for lib in "$base"/stubs/libraries/*/; do
    [ -d "$lib" ] && cp -r "$lib". "$target/src/"
done

# 3. Resources: compile each res folder, link them with the app's manifest.
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
overlays=()
packages=()
for dir in "$target"/aar/*/; do
    [ -f "$dir/res.flat.zip" ] || continue
    overlays+=(-R "$dir/res.flat.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
aapt2 compile --dir "$base/src/main/res" -o "$target/app-res.flat.zip"
extra=$(printf '%s\n' "${packages[@]}" $(sed '/^\s*#/d' "$base/build/r-packages.txt") | sort -u | paste -sd:)
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --auto-add-overlay --no-version-vectors "${overlays[@]}" -R "$target/app-res.flat.zip" \
    --extra-packages "$extra" --java "$target/generated-sources/r" -o "$target/resources.ap_"

# 4. Robolectric reads the linked resources from here.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalrevo.android.vsm.dji
PROPS
