#!/usr/bin/env bash
# Runs in generate-sources (pom.xml). Builds the inputs that javac and kotlinc read:
#  1. target/java: links to every file of src/main/java that build-excluded.txt does not name;
#  2. each AAR of target/aar: its classes into target/classes, its res (mended for aapt1) beside;
#  3. one aapt run over the app's, the stand-ins' and the libraries' res: R classes and resources.ap_.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
mkdir -p "$out"

# 1. the built sources
rm -rf "$out/java"
mkdir -p "$out/java"
excluded=$(grep -vE '^\s*(#|$)' "$base/build-excluded.txt" | awk '{print $1}' || true)
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  if grep -qxF "src/main/java/$f" <<<"$excluded"; then continue; fi
  mkdir -p "$out/java/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$out/java/$f"
done

# 2. the libraries
packages=()
res_dirs=()
mkdir -p "$out/classes" "$out/aar-x"
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$out/aar-x/$name"
  if [[ ! -f "$x/.done" ]]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x/raw"
    if [[ -d "$x/raw/res" ]]; then
      cp -r "$x/raw/res" "$x/res"
      find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' \
        -e 's|<attr name="(android:[^"]*)" format="[^"]*"|<attr name="\1"|g' {} +
      find "$x/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
    touch "$x/.done"
  fi
  if [[ ! -f "$out/classes/.aar-$name" ]]; then
    for jar in "$x/raw/classes.jar" "$x"/raw/libs/*.jar; do
      [[ -f "$jar" ]] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
    done
    touch "$out/classes/.aar-$name"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$x/raw/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ -d "$x/res" ]]; then
    res_dirs+=(-S "$x/res")
    packages+=("$pkg")
  fi
done

# 3. the resources
args=(-S "$base/src/main/res")
[[ -d "$base/stubs/res" ]] && args+=(-S "$base/stubs/res") && packages+=(com.garberex.appcompat)
[[ -d "$base/src/main/assets" ]] && args+=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r"
# aapt1 links against API 29, which lacks the API 33-34 attributes (service type, back callback): it reads a copy without them
mkdir -p "$out/aapt"
sed -e 's|android:foregroundServiceType="specialUse"||' -e 's|android:enableOnBackInvokedCallback="true"||' "$base/src/main/AndroidManifest.xml" > "$out/aapt/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/aapt/AndroidManifest.xml" "${args[@]}" "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
