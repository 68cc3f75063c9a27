/*
 * Stand-in for Play in-app review, the Play Store app's review service, which these machines lack.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
