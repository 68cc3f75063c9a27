/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
