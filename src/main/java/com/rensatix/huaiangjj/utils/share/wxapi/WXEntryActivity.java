/*
 * Subclasses the shareassist library's default WX entry activity unchanged, placing it in this
 * package.
 */
package com.rensatix.huaiangjj.utils.share.wxapi;

import com.alipay.android.shareassist.DefaultWXEntryActivity;

public class WXEntryActivity extends DefaultWXEntryActivity {
}
