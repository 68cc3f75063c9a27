/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
