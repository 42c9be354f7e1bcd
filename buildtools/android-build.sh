#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (pom.xml), from the project's root:
# - unpacks the AARs that maven-dependency-plugin copied, their classes onto the main or test class path;
# - rewrites the three aapt2-only forms in their resources that Debian's aapt (v1) rejects;
# - links their resources with the app's into target/resources.ap_, writing R for the app and for each library
#   package whose code reads its own R (the class files name these R classes);
# - makes the Kotlin Android Extensions compiler plugin loadable by kotlin-compiler (RelocatePluginJar.java).
set -euo pipefail
target=target

unpack() { # AARs in $1, classes into $2
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack $target/aars $target/classes
unpack $target/test-aars $target/test-classes

find $target/aars/*/res -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $target/aars/*/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime
packages=$packages:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.swiperefreshlayout
packages=$packages:androidx.transition:androidx.viewpager2:com.bumptech.glide:com.google.android.material
libraries=()
for res in $target/aars/*/res; do libraries+=(-S "$res"); done
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libraries[@]}" \
  -J $target/generated-sources/r --extra-packages $packages -F $target/resources.ap_

java buildtools/RelocatePluginJar.java $target/plugin/kotlin-android-extensions.jar $target/kotlin-android-extensions.jar
