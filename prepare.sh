#!/usr/bin/env bash
# Runs before Maven: fetches the AndroidX and other AARs that the code uses, merges their classes into
# target/aars/aars.jar (one system-scope dependency in the pom), and links all resources with Debian's aapt
# into the R classes (target/generated-sources/r) and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
AARS="
androidx.activity:activity:1.0.0
androidx.appcompat:appcompat:1.2.0
androidx.appcompat:appcompat-resources:1.2.0
androidx.arch.core:core-runtime:2.0.0
androidx.constraintlayout:constraintlayout:1.1.3
androidx.core:core:1.3.1
androidx.cursoradapter:cursoradapter:1.0.0
androidx.customview:customview:1.0.0
androidx.exifinterface:exifinterface:1.0.0
androidx.drawerlayout:drawerlayout:1.0.0
androidx.fragment:fragment:1.1.0
androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-livedata-core:2.0.0
androidx.lifecycle:lifecycle-runtime:2.1.0
androidx.lifecycle:lifecycle-viewmodel:2.1.0
androidx.loader:loader:1.0.0
androidx.recyclerview:recyclerview:1.1.0
androidx.savedstate:savedstate:1.0.0
androidx.vectordrawable:vectordrawable:1.1.0
androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.0
androidx.viewpager:viewpager:1.0.0
androidx.test:monitor:1.8.0
com.github.bumptech.glide:glide:4.12.0
com.github.bumptech.glide:gifdecoder:4.12.0
jp.wasabeef:glide-transformations:4.3.0
"
T=target/aars
if [ ! -f $T/aars.jar ] || [ prepare.sh -nt $T/aars.jar ]; then
  rm -rf $T && mkdir -p $T/classes
  for a in $AARS; do
    IFS=: read -r g n v <<<"$a"
    f=~/.m2/repository/${g//.//}/$n/$v/$n-$v.aar
    [ -f "$f" ] || mvn -q -B dependency:get -Dartifact="$a:aar" -Dtransitive=false >/dev/null
    mkdir -p $T/$n && unzip -qo "$f" -d $T/$n
    [ -f $T/$n/classes.jar ] && unzip -qo $T/$n/classes.jar -d $T/classes -x "META-INF/*" 2>/dev/null || true
    for j in $T/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  done
  (cd $T/classes && jar cf ../aars.jar .)
fi
RES=() PKGS=com.elbevio.login:com.elbevio.cloudlearning.classlearn:com.elbevio.cloudlearning.subjectivequestion
for d in $T/*/; do
  [ -d $d/res ] && RES+=(-S $d/res)
  [ -f $d/AndroidManifest.xml ] && PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -F target/resources.ap_ \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --extra-packages "$PKGS" \
  -I /usr/share/android-framework-res/framework-res.apk
