#!/usr/bin/env bash
# usage: android.sh ANDROID_ALL_JAR   (run by Maven: exec-maven-plugin, phase generate-sources)
# Needs unzip, javac, javap and Debian's aapt + android-framework-res.
# Input: the AARs that maven-dependency-plugin copied to target/aar/main and target/aar/test.
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (main) | target/test-classes (test)
#  2. aapt v1: app res first (wins), every AAR's res as an overlay -> target/resources.ap_,
#     io.jssh.app ids pinned by src/main/res/values/public.xml; R.java for each library package
#     (not for io.jssh.app, whose R.java is hand-written in src/main/java)
#  3. javac those R.java -> target/classes
#  4. target/test-manifest/AndroidManifest.xml and target/test-classes/com/android/tools/test_config.properties (Robolectric)
set -euo pipefail
cd "$(dirname "$0")"
AA=$1 T=target X=target/aar/x FW=/usr/share/android-framework-res/framework-res.apk SUP=target/android-api35-supplement.apk

# 0. Debian's framework-res is API 29 and aapt v1 can't read android-all (zip64, newer arsc encoding).
#    So build once a small package "android" (id 0x01) that declares the public attrs/colors/... that
#    are in android-all's android.R but not in framework-res, with their real ids; aapt gets it as a
#    second -I.  (androidx.core needs android:lStar, material3 @android:color/system_*.)
if [ ! -f $SUP ]; then
  s=$T/supplement; rm -rf $s; mkdir -p $s/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $s/AndroidManifest.xml
  aapt dump resources $FW | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1/p' | sort -u > $s/api29.txt
  javap -constants -cp "$AA" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' \
      'android.R$integer' 'android.R$bool' 'android.R$id' 'android.R$drawable' |
    awk -v s=$s 'FNR==NR { have[$0] = 1; next }
      /^public final class android.R\$/ { t = $4; sub(/.*\$/, "", t) }
      /public static final int [A-Za-z0-9_]+ = / { n = $5; id = $7; sub(/;/, "", id)
        if ((t "/" n) in have) next
        v["attr"] = "<attr name=\"" n "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
        v["color"] = "<color name=\"" n "\">#ff808080</color>"; v["dimen"] = "<dimen name=\"" n "\">0dp</dimen>"
        v["string"] = "<string name=\"" n "\"></string>"; v["integer"] = "<integer name=\"" n "\">0</integer>"
        v["bool"] = "<bool name=\"" n "\">false</bool>"; v["id"] = "<item type=\"id\" name=\"" n "\"/>"
        v["drawable"] = "<drawable name=\"" n "\">#00000000</drawable>"
        print v[t] > (s "/res/values/values.xml")
        printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, id > (s "/res/values/public.xml") }' \
      $s/api29.txt -
  sed -i '1i <resources>' $s/res/values/*.xml && sed -i '$a </resources>' $s/res/values/*.xml
  aapt package -f -x -M $s/AndroidManifest.xml -S $s/res -F $SUP
fi

rm -rf $X $T/gen $T/resources.ap_ && mkdir -p $X $T/gen $T/test-manifest $T/classes $T/test-classes/com/android/tools
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d" -x lint.jar 'jni/*' annotations.zip 2>/dev/null || [ $? = 11 ]
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d $out -x META-INF/MANIFEST.MF 2>/dev/null || [ $? = 11 ]; }
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    # a library whose R.txt is not empty refers to its own R class at run time
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# aapt v1 predates <id name="x"/> in values files: write it as <item type="id" name="x"/>
find $X -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +

# the manifest for aapt and Robolectric (which takes activities etc. from the .ap_): the app's, plus what androidx.compose.ui:ui-test-manifest would merge in
# (ComponentActivity, for createComposeRule()); aapt v1 can't compile foregroundServiceType="specialUse", so the copy drops it
sed -e '/android:foregroundServiceType=/d' -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M $T/test-manifest/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" -I $FW -I $SUP \
  -F $T/resources.ap_ -J $T/gen --custom-package "${pkgs[0]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")" 2>&1 | grep -v '^ResourceType W' || true
[ -s $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.jssh.app
EOF
