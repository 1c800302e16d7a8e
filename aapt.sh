#!/bin/bash
# Stands in for the Android Gradle plugin here: run by Maven (pom.xml) in generate-sources.
# Unpacks the AAR dependencies, puts their classes beside the project's, and builds R and the
# resource package with Debian's aapt; then tells Robolectric where that package is.
set -e
t=target; rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=""; pk=""
for a in $t/aars/*.aar; do n=$(basename $a .aar); mkdir -p $t/aar-x/$n; unzip -q -o $a -d $t/aar-x/$n
  [ -f $t/aar-x/$n/classes.jar ] && unzip -q -o $t/aar-x/$n/classes.jar -d $t/classes -x 'META-INF/*'
  if [ -d $t/aar-x/$n/res ]; then
    # aapt (v1) knows <item type="id">, not the newer <id> tag
    find $t/aar-x/$n/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $t/aar-x/$n/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-x/$n/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
  --extra-packages ${pk#:} -I /usr/share/android-framework-res/framework-res.apk $([ -d stubs/assets ] && echo -A stubs/assets) -F $t/app.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=app.imctrades.com\n' \
  "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
# test-only AARs (androidx.test:monitor, which Robolectric needs)
for a in $t/test-aars/*.aar; do [ -f $t/aars/$(basename $a) ] || { unzip -q -o -p $a classes.jar > $t/tmp.jar && unzip -q -o $t/tmp.jar -d $t/test-classes -x 'META-INF/*'; }; done
