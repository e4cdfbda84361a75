#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the
# AARs to target/aar (the app's, compile scope) and target/aar-test (Robolectric's androidx.test ones).
#  - unzips each AAR; its classes.jar goes into target/classes (target/test-classes for aar-test),
#    so the classes are on the compile and test class path
#  - aapt (v1, Debian) compiles src/main/res + each library's res/ into
#    target/generated-sources/r/**/R.java (the libraries' R classes too, via --extra-packages)
#    and target/android/resources.apk (binary resources + manifest + assets, loaded by Robolectric)
# Needs Debian's aapt android-framework-res unzip (installed below when run as root on Debian).
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! { command -v aapt && command -v unzip && [ -f $FW ]; } >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then   # fresh Debian machine / CI as root
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "need: sudo apt-get install -y aapt android-framework-res unzip" >&2; exit 1
  fi
fi

T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/android
for aar in $T/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -qo "$aar" classes.jar -d "${aar%.aar}"
  unzip -qo "${aar%.aar}/classes.jar" -d $T/test-classes
done
args=()
pkgs=""
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then   # library has resources: overlay its res/ and generate its R class
    args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case $pkg in me.dm7.*) continue ;; esac   # their R classes are given, with pinned ids (res/values/public.xml)
    pkgs+="${pkgs:+:}$pkg"
  fi
done
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${args[@]}" \
  -J $T/generated-sources/r -F $T/android/resources.apk
rm -f $T/generated-sources/r/com/quavano/ui/Manifest.java   # the given Manifest.java stands for it
