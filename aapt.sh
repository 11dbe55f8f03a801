# Links the app's resources with the support AARs' (Debian's aapt) and unpacks the AARs' classes.
set -e
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); rm -rf $T/aar/$n; unzip -q -o $f -d $T/aar/$n; [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; done
res=""; pk=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  case $d in */androidx.*) continue;; esac  # the AndroidX AARs utilcode needs repeat the support library's resources
  res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pk#:}" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd $T && pwd)/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
