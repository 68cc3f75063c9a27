/*
 * Plain value object for one notification: the large-icon and small-icon resource ids, plus the
 * title and description text that PushUtil.generateNotification shows.
 */
package com.zl.infrastructure.push;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

public class PushItem {

    @DimenRes
    public int appIcon;
    @DrawableRes
    public int samllIcon;
    public String title;
    public String desc;

    public PushItem(@DrawableRes int appIcon, @DrawableRes int samllIcon, String title, String desc) {
        this.appIcon = appIcon;
        this.samllIcon = samllIcon;
        this.title = title;
        this.desc = desc;
    }
}
