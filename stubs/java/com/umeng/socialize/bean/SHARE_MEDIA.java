/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.bean): the share targets.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
