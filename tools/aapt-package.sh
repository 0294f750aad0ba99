#!/bin/sh
# Build the resource APK that Robolectric reads, with aapt 1 (Debian's `aapt`),
# from the app's res/ plus the res/ of every unpacked AAR, keeping every id
# exactly as the hand-written R.java names it; generate the AARs' R classes
# (not the app's R, which is source).
#
# usage: aapt-package.sh --aapt AAPT --framework FRAMEWORK_RES_APK --java JAVA
#          --manifest AndroidManifest.xml --res APP_RES_DIR --r-java R.java
#          --aars UNPACKED_AARS_DIR [--skip-res "name1 name2"]
#          --out OUT_APK --gen GEN_SRC_DIR --work WORK_DIR --tools TOOLS_DIR
set -eu
SKIP=""
while [ $# -gt 0 ]; do
  case $1 in
    --aapt) AAPT=$2 ;; --framework) FRAMEWORK=$2 ;; --java) JAVA=$2 ;;
    --manifest) MANIFEST=$2 ;; --res) APP_RES=$2 ;; --r-java) RJAVA=$2 ;;
    --aars) AARS=$2 ;; --skip-res) SKIP=$2 ;; --out) OUT=$2 ;; --gen) GEN=$2 ;;
    --work) WORK=$2 ;; --tools) TOOLS=$2 ;;
    *) echo "aapt-package: unknown option $1" >&2; exit 2 ;;
  esac
  shift 2
done

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt-package: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt-package: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$WORK" "$(dirname "$OUT")"

# 1. framework-res.apk is API 29, but androidx.core >= 1.7 declares a styleable
#    with android:attr/lStar (API 31). A second "android" package that holds
#    only that attr, at its real id (android.R.attr.lStar = 0x01010647), lets
#    aapt resolve it; at run time Robolectric's SDK 35 framework has the real one.
STUB="$WORK/android-stub"
if [ ! -f "$STUB/stub.apk" ]; then
  mkdir -p "$STUB/res/values"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$STUB/AndroidManifest.xml"
  printf '<resources>\n  <attr name="lStar" format="float"/>\n</resources>\n' > "$STUB/res/values/attrs.xml"
  printf '<resources>\n  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n' > "$STUB/res/values/public.xml"
  "$AAPT" package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/stub.apk"
fi

# 2. the app's res, staged with pins generated from R.java: one <public> per
#    resource that exists in res/ (plus every id, with <item type="id">, which
#    aapt 1 wants declared in values). An R.java entry that nothing uses needs
#    no resource, so it gets no pin.
#    aapt 1 insists that type 0x01 is attr ("First type is not attr!"), while
#    R.java (aapt2 numbering) has attr at another type id: exchange attr's type
#    id with 0x01 here, and exchange them back in the output (step 5).
ATTR_TYPE=$(awk '/static final class attr[ {]/ { getline; while ($0 !~ /0x7f/ && $0 !~ /}/) getline; if (match($0, /0x7f[0-9a-fA-F][0-9a-fA-F]/)) print substr($0, RSTART + 4, 2); exit }' "$RJAVA")
ATTR_TYPE=${ATTR_TYPE:-01}
STAGE="$WORK/app-res"
rm -rf "$STAGE" && mkdir -p "$STAGE" && cp -R "$APP_RES"/. "$STAGE"/ && mkdir -p "$STAGE/values"
EXIST="$WORK/existing.txt"
: > "$EXIST"
for d in "$APP_RES"/*/; do
  dir=$(basename "$d"); type=${dir%%-*}
  if [ "$type" = values ]; then
    cat "$d"*.xml | grep -oE '<(string|color|dimen|style|attr|integer|bool|string-array|integer-array|array|declare-styleable) name="[^"]+"' \
      | sed -E 's/^<(string-array|integer-array)/<array/; s/^<([a-z-]+) name="([^"]+)"/\1 \2/' >> "$EXIST"
  else
    for f in "$d"*; do [ -f "$f" ] && n=$(basename "$f") && echo "$type ${n%%.*}" >> "$EXIST"; done
  fi
done
awk -v swap="$ATTR_TYPE" -v exist="$EXIST" '
  BEGIN { while ((getline l < exist) > 0) { split(l, a, " "); have[a[1] "/" a[2]] = 1 }
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<!-- generated from R.java by aapt-package.sh -->"; print "<resources>" }
  /static final class [A-Za-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") { t = $(i+1); sub(/\{.*/, "", t) } next }
  /static final int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/ {
    if (t == "styleable") next
    line = $0; sub(/.*static final int /, "", line)
    n = line; sub(/[ =].*/, "", n)
    v = line; sub(/^[^=]*= */, "", v); sub(/[ ;].*/, "", v)
    ty = tolower(substr(v, 5, 2))
    if (ty == tolower(swap)) v = substr(v, 1, 4) "01" substr(v, 7)
    else if (ty == "01") v = substr(v, 1, 4) swap substr(v, 7)
    if (t == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", n
    else if (!((t "/" n) in have)) next
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, v
  }
  END { print "</resources>" }
' "$RJAVA" > "$STAGE/values/zz_public_from_r_java.xml"

# 3. every AAR with resources is an overlay; every AAR with a non-empty R.txt
#    gets its R class (aapt 1 writes the full table into each, like AGP does)
set -- -S "$STAGE"
EXTRA=""
for d in "$AARS"/*/; do
  d=${d%/}
  name=$(basename "$d")
  skip=no
  for s in $SKIP; do case $name in "$s"|"$s"-[0-9]*) skip=yes ;; esac; done
  [ $skip = yes ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then set -- "$@" -S "$d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA="${EXTRA:+$EXTRA:}$pkg" ;; esac
  fi
done

# 4. aapt 1
rm -rf "$GEN" "$OUT.aapt" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "$@" \
  -I "$FRAMEWORK" -I "$STUB/stub.apk" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT.aapt" 2>&1 | grep -vE 'ResTable_typeSpec entry count inconsistent|For resource 0x01010647, entry index' >&2 || true
[ -f "$OUT.aapt" ] || { echo "aapt-package: aapt failed" >&2; exit 1; }

# 5. the app's R.java is source: drop aapt's copy; put attr/type 0x01 back
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"
if [ "$ATTR_TYPE" != "01" ]; then
  "$JAVA" "$TOOLS/ResTypeSwap.java" "$OUT.aapt" "$OUT" "$GEN" 0x01 "0x$ATTR_TYPE"
  rm -f "$OUT.aapt"
else
  mv "$OUT.aapt" "$OUT"
fi
echo "aapt-package: $OUT; R classes for $EXTRA"
