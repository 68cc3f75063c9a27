/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Photo shares go to the Facebook app with a share intent started from the dialog's activity;
 * they can show only when that app is installed.
 */
public class ShareDialog {

    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String EXTRA_PHOTO = "photo";
    private static Context appContext;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        if (appContext == null || !SharePhotoContent.class.isAssignableFrom(contentType))
            return false;
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(SharePhotoContent content) {
        SharePhoto photo = content.getPhotos().get(0);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_APP);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
        intent.putExtra(EXTRA_PHOTO, photo.getBitmap());
        activity.startActivity(intent);
    }
}
