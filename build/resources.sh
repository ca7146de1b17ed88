#!/usr/bin/env bash
# Unpacks each AAR (its classes onto the class path, its res/ for aapt), then builds one resource table for the
# whole app with Debian's aapt, the R classes of the library packages, and Robolectric's test_config.properties.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aar_dir=$target/aars unpacked=$target/aar-unpacked classes=$target/classes
rm -rf "$unpacked" "$target/generated-sources/r" "$target/pinned-res"
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

res_args=() packages=(kr.co.briteren.lib.shbluetooth com.dordavel.channel.plugin.android)
for aar in "$aar_dir"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  mkdir -p "$unpacked/$name"
  (cd "$unpacked/$name" && unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$unpacked/$name/classes.jar" ] && (cd "$classes" && unzip -qo "$unpacked/$name/classes.jar" -x 'META-INF/*')
  # Kotlin finds an AAR's top-level functions (e.g. core-ktx's View.isVisible) through its .kotlin_module
  [ -f "$unpacked/$name/classes.jar" ] && (cd "$classes" && unzip -qo "$unpacked/$name/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  # aapt 10 reads no <id name=".."/> shorthand: spell it as an item
  [ -d "$unpacked/$name/res" ] && find "$unpacked/$name/res" -path '*values*' -name '*.xml' \
    -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  if [ -d "$unpacked/$name/res" ]; then res_args+=(-S "$unpacked/$name/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

python3 "$top/build/pin.py" "$top/src/main/java/com/telletra/spb_android/R.java" "$target/pinned-res" \
  "$top/src/main/res"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$top/src/main/res" -S "$target/pinned-res" "${res_args[@]}" "${assets[@]}" \
  --custom-package m.client.android.library.core --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.telletra.spb_android
PROPS
