#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AndroidX AARs on the class path and
# links their resources with the app's through Debian's aapt, which writes every package's R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r

unpack() { # $1: folder of AARs, $2: where their classes go
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    echo "$d" >> $t/aar/$(basename "$2").list
  done
}
unpack $t/aars/main $t/classes
unpack $t/aars/test $t/test-classes
# The app's own TextDrawableHelper (src/main/java) takes the place of material's.
rm -f $t/classes/com/google/android/material/internal/TextDrawableHelper*.class

res=() packages=()
while read -r d; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt 1 reads neither <id name=""/> nor a format on android: attrs, nor forward @id references.
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
done < $t/aar/classes.list

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.ap_
