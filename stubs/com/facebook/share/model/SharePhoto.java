/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Keeps only a caption and bitmap; the real SDK class also carries an image URL.
 */
public class SharePhoto {

    private final String caption;
    private final Bitmap bitmap;

    private SharePhoto(String caption, Bitmap bitmap) {
        this.caption = caption;
        this.bitmap = bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private String caption;
        private Bitmap bitmap;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(caption, bitmap);
        }
    }
}
