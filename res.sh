# Puts the AARs' classes into target/classes and makes R and target/res.apk with aapt.
set -e
cd target
S= P=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] || continue
  S="$S -S $d/res"
  # aapt v1 does not take the shorthand <id name="..."/>
  grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
done
mkdir -p gen
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --auto-add-overlay \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk \
  -A ../src/main/assets -J gen -F res.apk
javac -d classes $(find gen -name R.java)
