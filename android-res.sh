#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs listed in target/aar.classpath, puts their
# classes where compile and tests see them, links the app's resources with theirs through Debian's
# aapt into target/resources.ap_ with an R for each package, and tells Robolectric where they are.
set -euo pipefail
shopt -s nullglob
out=target
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < "$out/aar.classpath"); do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        unzip -qo "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
        # This aapt rejects <id name="x"/>.
        for values in "$dir"/res/values*/*.xml; do
            sed -i 's/<id name=/<item type="id" name=/g' "$values"
        done
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.zenvetec.Kalyanmatkasyk
EOF
