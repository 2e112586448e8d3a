/*
 * Lists the share targets a share action can be aimed at.
 */
package com.rensatix.huaiangjj.utils.share;

/**
 * 支持的分享平台
 */
public enum SHARE_MEDIA {
    QZONE, QQ, WEIXIN, WEIXIN_CIRCLE;
}
