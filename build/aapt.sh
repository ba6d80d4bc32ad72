#!/bin/bash
# Unpacks the AARs and apklibs that Maven copied to target/aar (classes into target/classes,
# apklib sources into target/apklib-src), makes R and target/resources.ap_ with aapt, and the
# stand-in server's TLS key and trust stores.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/classes target/aar-x target/apklib-src
RES=(); PKGS=()
for f in target/aar/*.aar target/aar/*.apklib; do
  [ -f "$f" ] || continue
  n=$(basename "$f"); d=target/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../aar/$n"); fi
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../aar-x/$n/classes.jar"); fi
  if [ -d "$d/src" ]; then cp -r "$d/src/." target/apklib-src/; fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# a private method of the apklib clashes with a protected one of today's LinearLayout: rename it
sed -i 's/hasDividerBeforeChildAt/icsHasDividerBeforeChildAt/g' target/apklib-src/com/viewpagerindicator/IcsLinearLayout.java
rm -rf target/classes/META-INF/*.SF target/classes/META-INF/*.RSA
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -A src/main/assets -0 gif --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
S=target/standin
if [ ! -f $S/trust.jks ]; then
  mkdir -p $S
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=club.site.example -ext SAN=dns:club.site.example,dns:passport.community.example,dns:app.community.example \
    -keystore $S/server.jks -storepass standin -keypass standin
  keytool -exportcert -noprompt -alias standin -keystore $S/server.jks -storepass standin -file $S/standin.cer
  keytool -importcert -noprompt -alias standin -file $S/standin.cer -keystore $S/trust.jks -storepass standin
fi
