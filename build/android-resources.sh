#!/usr/bin/env bash
# Android build steps Maven has no plugin for (needs bash, unzip or jar, and Debian's aapt:
# apt-get install aapt android-framework-res):
#  1. unpack every AAR copied by maven-dependency-plugin; unzip its classes.jar (and libs/*.jar)
#     into target/classes (test-only AARs: target/test-classes) so they are on the class paths
#  2. aapt: R.java for the manifest package + the resource APK Robolectric's binary mode loads
#  3. an R for every extra app package and every AAR with resources, extending the main R
#  4. com/android/tools/test_config.properties, which tells Robolectric where manifest and APK are
# usage: android-resources.sh <basedir> <builddir> [extra app packages, colon or comma separated]
set -euo pipefail
basedir=$1
builddir=$2
extra_app_packages=${3:-}

FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
manifest=$basedir/src/main/AndroidManifest.xml
aar_files=$builddir/aar-files         # main/ and test/: filled by maven-dependency-plugin:copy-dependencies
aars=$builddir/aar/main               # each AAR unpacked into its own folder
gen=$builddir/generated-sources/r
out=$builddir/android
cfgdir=$builddir/generated-test-resources/robolectric/com/android/tools

# ---- 1. unpack AARs; put their classes.jar (and libs/*.jar) on the class path by unzipping
#         them into target/classes (main) or target/test-classes (test-only AARs)
unzip_to() { # <zip> <dir>
  local z=$1 d=$2
  mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$z" -d "$d"
  else (cd "$d" && jar xf "$z"); fi
}
# AARs are built for aapt2; Debian's aapt is aapt1. Rewrite the aapt2-only forms met so far:
#  <id name="x"/>                                      -> <item type="id" name="x"/>
#  <attr format="dimension" name="android:translationX"/> (redeclaring a framework attr with a format)
#                                                      -> <attr name="android:translationX"/>
aapt1_compat() { # <unpacked aar>
  local f
  for f in "$1"/res/values*/*.xml; do
    [ -e "$f" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
      "$f"
  done
  # aapt2 lets a layout refer to an id (@id/x) before the @+id/x that creates it; aapt1 does not
  for f in "$1"/res/layout*/*.xml; do
    [ -e "$f" ] || continue
    sed -i -e 's#="@id/#="@+id/#g' "$f"
  done
}
unpack_aars() { # <aar folder> <unpack root> <classes dir> [skip-list folder]
  local src=$1 root=$2 classes=$3 skip=${4:-} f name dest j
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    [ -n "$skip" ] && [ -e "$skip/$name.aar" ] && continue   # already among the main AARs
    dest=$root/$name
    if [ ! -e "$dest/.unpacked" ] || [ "$f" -nt "$dest/.unpacked" ]; then
      rm -rf "$dest"
      unzip_to "$f" "$dest"
      for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -e "$j" ] && unzip_to "$j" "$classes"
      done
      rm -rf "$classes/module-info.class" "$classes/META-INF/versions" "$classes/META-INF/MANIFEST.MF"
      aapt1_compat "$dest"
      touch "$dest/.unpacked"
    fi
  done
}
unpack_aars "$aar_files/main" "$builddir/aar/main" "$builddir/classes"
unpack_aars "$aar_files/test" "$builddir/aar/test" "$builddir/test-classes" "$aar_files/main"

# ---- 1b. apklibs (Java source + res, no classes; copied by maven-dependency-plugin:copy):
#          src/ -> target/generated-sources/apklib (a source root, compiled with the app),
#          res/ -> aapt below, and the package of their manifest gets an R like an AAR's
apklibs=$builddir/apklib
apklib_src=$builddir/generated-sources/apklib
# The app's PullToRefresh subclasses are written against a fork of Android-PullToRefresh 2.1.1:
# isReadyForPullStart/isReadyForPullEnd renamed, the loading-animation style field renamed and
# protected, getPullToRefreshScrollDirection() with a default (vertical) that subclasses call as
# super, createRefreshableView declared to return a View, onRefreshCompleteNoAnim() (ends a
# refresh without the scroll-back animation), and a refresh started by code (setRefreshing) told
# to the refresh listener as a pull is (the app reloads its lists that way).
pulltorefresh_fork() { # <src root>
  local d=$1/com/handmark/pulltorefresh/library
  find "$d" -name '*.java' -exec sed -i \
    -e 's/\bisReadyForPullStart\b/uniarchlife_1698667228312_o00Oo0Oo/g' \
    -e 's/\bisReadyForPullEnd\b/uniarchlife_1698667228312_0o00Oo0OO/g' \
    -e 's/\bmLoadingAnimationStyle\b/uniarchlife_1698667228312_o00OoOo/g' {} +
  sed -i \
    -e 's/private AnimationStyle uniarchlife_1698667228312_o00OoOo/protected AnimationStyle uniarchlife_1698667228312_o00OoOo/' \
    -e 's/public abstract Orientation getPullToRefreshScrollDirection();/public Orientation getPullToRefreshScrollDirection() { return Orientation.VERTICAL; }/' \
    -e 's/protected abstract T createRefreshableView(/protected abstract View createRefreshableView(/' \
    -e 's/mRefreshableView = createRefreshableView(context, attrs);/mRefreshableView = (T) createRefreshableView(context, attrs);/' \
    -e 's/setState(State.MANUAL_REFRESHING, doScroll);/setState(State.MANUAL_REFRESHING, doScroll); callRefreshListener();/' \
    "$d/PullToRefreshBase.java"
  # each edit above must have matched
  local n
  n=$(grep -c -e 'protected AnimationStyle uniarchlife_1698667228312_o00OoOo' -e 'public Orientation getPullToRefreshScrollDirection() {' \
    -e 'protected abstract View createRefreshableView(' -e '= (T) createRefreshableView(' -e 'callRefreshListener();' "$d/PullToRefreshBase.java")
  [ "$n" = 5 ] || { echo "PullToRefreshBase.java: fork edits matched $n of 5 lines" >&2; exit 1; }
  # the new method goes in place of the file's last line, the class's closing brace
  [ "$(tail -n 1 "$d/PullToRefreshBase.java")" = "}" ] || { echo "PullToRefreshBase.java: unexpected end" >&2; exit 1; }
  sed -i '$d' "$d/PullToRefreshBase.java"
  cat >> "$d/PullToRefreshBase.java" <<'EOF'
	/** Ends a refresh at once: the header goes away without scrolling back. */
	public final void onRefreshCompleteNoAnim() {
		if (isRefreshing()) {
			setState(State.RESET);
			if (null != mCurrentSmoothScrollRunnable) {
				mCurrentSmoothScrollRunnable.stop();
			}
			setHeaderScroll(0);
		}
	}

	/** Tells the refresh listener, as the end of a pull does. */
	private void callRefreshListener() {
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		} else if (null != mOnRefreshListener2) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
EOF
}
if [ -d "$apklibs" ]; then
  for f in "$apklibs"/*.apklib; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .apklib)
    dest=$apklibs/$name
    if [ ! -e "$dest/.unpacked" ] || [ "$f" -nt "$dest/.unpacked" ] || [ ! -d "$apklib_src" ]; then
      rm -rf "$dest"
      unzip_to "$f" "$dest"
      [ "$name" = pulltorefresh ] && pulltorefresh_fork "$dest/src"
      mkdir -p "$apklib_src"
      cp -R "$dest/src/." "$apklib_src/"
      touch "$dest/.unpacked"
    fi
  done
fi

# ---- 2. aapt (app res first: with several -S, the leftmost definition wins)
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$out"
mkdir -p "$gen" "$out" "$cfgdir"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)

res_args=()
[ -d "$basedir/src/main/res" ] && res_args+=(-S "$basedir/src/main/res")
asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args+=(-A "$basedir/src/main/assets")

packages=()
[ -n "$extra_app_packages" ] && IFS=':,' read -r -a packages <<< "$extra_app_packages"
for d in "$apklibs"/*/; do
  [ -d "$d/res" ] || continue
  res_args+=(-S "${d%/}/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # an AAR whose R.txt is non-empty has code that reads <its package>.R at run time
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$manifest" \
  -I "$FW" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$gen" \
  -F "$out/resources.apk"

# ---- 3. one R per package. aapt --extra-packages would write the whole table again for every
# package (2+ MB of Java each); instead the app's R gets non-final nested classes and every other
# package gets an R whose nested classes extend them: javac, kotlinc and the JVM (getstatic from
# library bytecode) all find the inherited static fields, and every package sees the same ids.
main_r=$gen/${app_package//.//}/R.java
sed -i -E 's/^    public static final class ([a-z]+) \{/    public static class \1 {/' "$main_r"
kinds=$(sed -n -E 's/^    public static class ([a-z]+) \{.*/\1/p' "$main_r")
n=0
for pkg in $(printf '%s\n' "${packages[@]}" | grep -v "^${app_package}\$" | sort -u); do
  if [ -e "$builddir/filtered-src/main/java/${pkg//.//}/R.java" ]; then
    echo "error: the sources have ${pkg//.//}/R.java (hard-coded ids that do not match this aapt run):" >&2
    echo "       list it in build/excluded-sources.txt; an R for ${pkg} is generated here" >&2
    exit 1
  fi
  dir=$gen/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "/* Generated by build/android-resources.sh: same ids as ${app_package}.R */"
    echo "package ${pkg};"
    echo
    echo "public final class R {"
    echo "    private R() {}"
    for k in $kinds; do
      echo "    public static final class ${k} extends ${app_package}.R.${k} { private ${k}() {} }"
    done
    echo "}"
  } > "$dir/R.java"
  n=$((n + 1))
done
extra=$n

cp "$manifest" "$out/AndroidManifest.xml"
cat > "$cfgdir/test_config.properties" <<EOF
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=$app_package
EOF

echo "aapt: R for $app_package + $extra packages extending it; $(( ${#res_args[@]} / 2 )) res dirs -> $out/resources.apk"
