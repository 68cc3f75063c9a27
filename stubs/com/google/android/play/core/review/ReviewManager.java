/*
 * Stand-in for Play in-app review, the Play Store app's review service, which these machines lack.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * The request completes with a ReviewInfo; the flow completes once launched and, as on a
 * device, never tells whether a review was written.
 */
public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
