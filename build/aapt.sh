# unpack each AAR: classes into target/classes, res for aapt; then make R and the resource apk
set -e
aar=$1; out=$2; S=""; P=""
mkdir -p $out/classes $out/generated-sources/r
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} \
  -J $out/generated-sources/r -F $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lorvelix.qdmobile.postartist\n' $out/resources.ap_ $PWD/src/main/AndroidManifest.xml > $out/test-classes/com/android/tools/test_config.properties
