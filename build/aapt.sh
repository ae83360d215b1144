#!/bin/sh
# Packs src/main/res, with the ids that R.java holds, into target/resources.ap_ for Robolectric,
# and makes the R class that the app compiles against.
set -e
out=target/aapt
rm -rf $out target/generated-sources/aapt && mkdir -p $out target/generated-sources/aapt target/test-classes/com/android/tools
cp -r src/main/res $out/res
python3 build/public_xml.py src/main/java/com/dranerel/ericssongeotagging/R.java src/main/res $out/res
unzip -o -q target/monitor/monitor.aar classes.jar -d target/monitor
aapt package -f -A src/main/assets -M src/main/AndroidManifest.xml -S $out/res -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/aapt -F target/resources.ap_
# Manifest.java stands in the sources already.
rm -f target/generated-sources/aapt/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.dranerel.ericssongeotagging
EOT
