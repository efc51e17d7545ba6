/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves and whose
 * service is not rebuilt: open() hands the text and link card to Android's own share sheet and
 * reports to the listener; the platforms chosen are only named in the sheet's title.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String text = "";
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        SHARE_MEDIA platform = displayList[0];
        listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + web.getTitle() + "\n" + web.getDescription() + "\n" + web.getUrl());
        if (web.getThumb() != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(web.getThumb().getUri()));
        }
        try {
            activity.startActivity(Intent.createChooser(send, "分享到 " + Arrays.toString(displayList)));
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
