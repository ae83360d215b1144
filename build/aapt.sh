#!/bin/sh
# Packs src/main/res, with the ids that R.java holds, into target/resources.ap_ for Robolectric,
# and makes the R class that the app compiles against. Works in a scratch folder and moves the
# results into place, so builds that run side by side do not see half-written files.
set -e
tmp=target/aapt.$$
rm -rf $tmp && mkdir -p $tmp/gen target/generated-sources/aapt target/test-classes/com/android/tools
cp -r src/main/res $tmp/res
python3 build/public_xml.py src/main/java/com/dranerel/ericssongeotagging/R.java src/main/res $tmp/res
unzip -o -q target/monitor/monitor.aar classes.jar -d $tmp && mv $tmp/classes.jar target/monitor/classes.jar
aapt package -f -A src/main/assets -M src/main/AndroidManifest.xml -S $tmp/res -I /usr/share/android-framework-res/framework-res.apk -J $tmp/gen -F $tmp/resources.ap_
# Manifest.java stands in the sources already.
mv $tmp/gen/R.java target/generated-sources/aapt/R.java
mv $tmp/resources.ap_ target/resources.ap_
rm -rf $tmp
cat > target/test-classes/com/android/tools/test_config.properties.$$ <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.dranerel.ericssongeotagging
EOT
mv target/test-classes/com/android/tools/test_config.properties.$$ target/test-classes/com/android/tools/test_config.properties
