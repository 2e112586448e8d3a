/*
 * Builds a plain-text send intent aimed at one of two screens of the WECHAT package and starts it
 * from the top activity of the micro-application context. If no screen matches, the user sees a
 * toast instead.
 */
package com.rensatix.huaiangjj.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.utils.ToastUtils;

/**
 * Shares a page's title and link to WeChat through the system: "微信" to a chat
 * (SHARE_MEDIA.WEIXIN), "微信朋友圈" to the moments (SHARE_MEDIA.WEIXIN_CIRCLE).
 */
public class ShareUtils {
    private static final String WECHAT = "com.tencent.mm";

    public void share(String platform, String url, String title) {
        // Any platform label other than "微信朋友圈", including null, falls through to the chat target.
        SHARE_MEDIA media = "微信朋友圈".equals(platform) ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " " + url)
                .setComponent(new ComponentName(WECHAT, media == SHARE_MEDIA.WEIXIN_CIRCLE
                        ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("请先安装微信");
        }
    }
}
