#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AAR dependencies (their classes onto the class path,
# their res/ to aapt), makes R.java with Debian's aapt and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the code imports besides the app's own (the hand-written R classes keep theirs)
EXTRA=(
    com.alipay.mobile.antui                     # app screens: AUToast icon
    com.mpaas.opensdk                           # sdk screens: auth helper
    com.alipay.mobile.android.security.upgrade  # sdk screens: upgrade retry dialog
    com.alipay.mobile.share                     # sdk screens: Weibo friend picker, title bar
    com.alipay.mobile.artvccore                 # rtc: floating window permission dialog
    com.mpaas.cdp.ui  # area: sdk screens, ads, voice
)
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" src/main/assets
RES=()
for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
ARGS=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}"
      -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
      --extra-packages "$(IFS=:; echo "${EXTRA[*]}")")
aapt "${ARGS[@]}"
B="$(pwd)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.rensatix.huaiangjj
PROPS
