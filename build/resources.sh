#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs), makes R and the resource
# package with Debian's aapt, the Robolectric config that points at them, and the stub
# server's key pair.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=() PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$T/classes; case $name in monitor-*) out=$T/test-classes;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case $pkg in androidx.cardview|androidx.test*|"") ;; *) [ -d "$dir/res" ] && PKGS+=("$pkg");; esac
done
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res "${RES[@]}" -A assets \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_custom_package=ir.velsania.app
EOP
if [ ! -f $T/stub.jks ]; then
  hosts=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf ",dns:%s", $i}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${hosts#,}" -keystore $T/stub.jks -storepass changeit -keypass changeit >/dev/null
fi
