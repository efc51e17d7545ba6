/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves and whose
 * service is not rebuilt: only the members this app calls, written from its callers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
