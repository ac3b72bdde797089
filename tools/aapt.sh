# Makes the R classes and the resource APK: unpacks the AARs Maven copied, compiles src/main/res with theirs (Debian's aapt).
set -e
cd "$(dirname "$0")/.."
T=target; mkdir -p src/main/assets
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && jar xf ../../aar-files/$n.aar); done
# aapt here knows the framework of API 29: drop the later android:lStar attribute from library resources
find $T/aar -path "*/res/*.xml" -exec sed -i -E -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' {} +
find $T/aar -path "*/res/values*/*.xml" -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
# support-compat 28 (AppAuth) defines the attributes androidx.core does: keep only its classes
rm -rf $T/aar/com.android.support.support-compat-*/res
S=""; P="com.zendanor.client.android.bookstore.reader:com.pdftron.pdf.tools:com.zendanor.client.android.commons:com.zendanor.ebindia.android.journal:com.zendanor.ebindia.android.videobook:com.zendanor.audioebookreader"
for d in $T/aar/*/; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$P"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lexisnexis.lexread
P
