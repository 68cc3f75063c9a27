package com.zl.infrastructure.push;

import androidx.annotation.DrawableRes;

public class PushItem {

    @DrawableRes
    public int appIcon;
    @DrawableRes
    public int smallIcon;
    public String title;
    public String desc;

    /**
     * Both icons are resource ids. appIcon is decoded as the large bitmap, and smallIcon becomes
     * the status-bar icon.
     */
    public PushItem(@DrawableRes int appIcon, @DrawableRes int smallIcon, String title, String desc) {
        this.appIcon = appIcon;
        this.smallIcon = smallIcon;
        this.title = title;
        this.desc = desc;
    }
}
