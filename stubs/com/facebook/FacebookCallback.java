/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
