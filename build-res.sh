#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks each AAR that copy-dependencies put in aars/,
# puts its classes in classes/, fixes the three forms Debian's aapt v1 rejects in its res/, then
# makes R.java for the app and each library package, and the resources apk Robolectric reads.
set -e
mkdir -p x classes generated-sources/r
res=; pk=
for a in aars/*.aar; do
  d=x/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
      find "$d/res" -path '*/layout*' -name '*.xml' | xargs -r sed -i 's/"@id\//"@+id\//g'
    fi
  fi
  [ -d "$d/res" ] && res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "${pk#:}" -F resources.ap_
