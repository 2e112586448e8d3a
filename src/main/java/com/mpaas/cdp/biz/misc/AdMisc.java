/*
 * Holds ad view helpers. One labels an ad view for screen readers with a fixed Chinese word
 * meaning advertisement. The other opens an ad's action url from the application context.
 */
package com.mpaas.cdp.biz.misc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;

public class AdMisc {

    public static void setAccessibilityInfo(View view, SpaceObjectInfo spaceObjectInfo) {
        AccessibilityUtil.setContentDesc(view, "广告");
    }

    /**
     * Opens the ad's action url with whatever handles it (a browser, or the app for its own
     * scheme).
     */
    public static void executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The start comes from the application context, not an activity, and Android needs
            // FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MCdpApi.API.api().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            AdLog.e("executeAction " + url, e);
        }
    }
}
