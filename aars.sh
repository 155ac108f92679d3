#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (lists written by dependency:build-classpath), puts their
# classes into target/classes (test-only ones into target/test-classes), makes aapt v1 accept their
# resources, and compiles all resources into R sources and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aar classes test-classes generated-sources/r
runtime=$(tr ':' '\n' < aar-runtime.txt)
res=() packages=()
for aar in $(tr ':' '\n' < aar-all.txt); do
  dir=aar/$(basename "$aar" .aar)
  out=test-classes
  grep -qxF "$aar" <<< "$runtime" && out=classes
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      for d in $(find "$dir/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v[0-9]+'); do
        if [ "${d##*-v}" -gt 29 ]; then rm -rf "$d"; fi
      done
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#@id/#@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${package//.//}/R\\$" || true)" -gt 0 ]; then
      packages+=("$package")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J generated-sources/r -F resources.ap_
