// Plain stand-in for Umeng share's platform enum (stubs/, not rebuilt for real): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
