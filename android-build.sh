#!/usr/bin/env bash
# Called by Maven (generate-sources) with the JDK home: unpacks the aar dependencies, makes R and
# the resource apk with Debian's aapt, and builds the native library SuperpoweredExample.
set -euo pipefail
JDK=${1:-$JAVA_HOME}
T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r $T/android $T/native
res=() pkgs=()
for scope in compile runtime test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*'; done
    if [ $scope != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 does not take the short form <id name="x"/>
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    if [ $scope != test ]; then
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/android/resources.ap_
g++ -shared -fPIC -O2 -std=c++17 -I"$JDK/include" -I"$JDK/include/linux" -Istubs/native $(pkg-config --cflags sndfile soundtouch) \
  src/main/cpp/*.cpp stubs/native/*.cpp $(pkg-config --libs sndfile soundtouch) -lpthread -o $T/native/libSuperpoweredExample.so
