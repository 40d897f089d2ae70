// Plain stand-in for Umeng's ShareAction (stubs/, not rebuilt for real): open() sends nothing and shows no share board; it records the action so a test can read what would have been shared.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static volatile ShareAction lastOpened;

    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];

    public ShareAction(Activity activity) {
    }

    /** For tests: the last ShareAction opened, or null. */
    public static ShareAction getLastOpened() {
        return lastOpened;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public void open() {
        lastOpened = this;
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }
}
