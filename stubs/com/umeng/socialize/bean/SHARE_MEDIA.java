/*
 * Stand-in for the third-party sign-in SDK, a service that is not rebuilt: the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    SINA
}
