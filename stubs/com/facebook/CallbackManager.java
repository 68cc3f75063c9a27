/*
 * Stand-in for the Facebook share SDK, a sign-in and social service that cannot be had here.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
