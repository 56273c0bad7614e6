#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes),
# and runs Debian's aapt over the app's res/ and theirs: R for the app and each library package, and the
# resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/aar $t/classes $t/generated-sources/r
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    # aapt 10 rejects three newer forms in AAR res: rewrite them in the unpacked copy.
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    { grep -rlE '(name="android:[^"]*" format=|format="[^"]*" name="android:)' "$d/res" || true; } |
      xargs -r sed -i -E 's/(name="android:[^"]*") format="[^"]*"/\1/g; s/format="[^"]*" (name="android:)/\1/g'
    for f in "$d"/res/layout*/*.xml; do [ -f "$f" ] && sed -i -E 's/"@id\//"@+id\//g' "$f"; done
  fi
  touch "$d/.done"
done
# Kotlin's module files (top-level functions such as androidx.core.view.children) go along with the classes.
for j in $t/aar/*/classes.jar; do unzip -qo "$j" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true; done
res=(); pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# Assets: the app's, then the libraries' (ThreeTenABP's time-zone data); Robolectric reads the merged folder.
rm -rf $t/assets; mkdir -p $t/assets
for d in $t/aar/*/assets src/main/assets; do [ -d "$d" ] && cp -r "$d"/. $t/assets/; done
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# R is compiled once per change of the resources, onto the class path of kotlinc and javac.
sum=$(find $t/generated-sources/r -name R.java | sort | xargs cat | md5sum)
if [ "$sum" != "$(cat $t/r.md5 2>/dev/null)" ] || [ ! -f $t/classes/com/telvodor/android/R.class ]; then
  find $t/generated-sources/r -name R.java > $t/r.files
  javac -nowarn -d $t/classes @$t/r.files
  echo "$sum" > $t/r.md5
fi
