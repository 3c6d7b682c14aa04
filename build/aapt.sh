#!/bin/bash
# Makes R for the app and for every library package with resources (Debian's aapt, linked against API 29's
# framework-res.apk), and the resource package and test config that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
# Each AAR once: its classes.jar and libs/*.jar into the class output, the rest into target/aars/<name>/.
python3 - <<'END'
import glob, io, os, re, zipfile
for aar in glob.glob("target/aars/*.aar"):
    d = aar[:-4]
    # Robolectric's own AARs (test scope) go to the test classes, and their resources nowhere.
    test = os.path.basename(d) in ("monitor", "espresso-idling-resource")
    if os.path.isdir(d):
        continue
    with zipfile.ZipFile(aar) as z:
        z.extractall(d, [n for n in z.namelist() if not n.startswith("jni/") and not (test and n.startswith("res/"))])
        for n in z.namelist():
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                zipfile.ZipFile(io.BytesIO(z.read(n))).extractall("target/test-classes" if test else "target/classes")
    # aapt 1 reads AAPT2's output forms only in its own spelling: <item type="id">, and no format on android: attrs.
    for v in glob.glob(d + "/res/layout*/*.xml"):  # and ids are declared where first met
        t = open(v, encoding="utf-8").read()
        open(v, "w", encoding="utf-8").write(t.replace('"@id/', '"@+id/'))
    for v in glob.glob(d + "/res/values*/*.xml"):
        t = open(v, encoding="utf-8").read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
        open(v, "w", encoding="utf-8").write(t)
END
res=() packages=()
for d in $T/aars/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own classes from an earlier build go: Hilt would take its root as processed already.
rm -rf $T/classes/com/velvenor $T/classes/hilt_aggregated_deps/_com_velvenor_* \
  $T/classes/dagger/hilt/internal/{aggregatedroot,componenttreedeps,processedrootsentinel}/codegen
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velvenor.app
END
