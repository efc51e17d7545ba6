/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves and whose
 * service is not rebuilt: only the members this app calls, written from its callers.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image resource of the app, e.g. a link card's thumbnail.
 */
public class UMImage {

    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public String getUri() {
        return "android.resource://" + context.getPackageName() + "/" + resId;
    }
}
