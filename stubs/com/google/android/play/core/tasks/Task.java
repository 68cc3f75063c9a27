/*
 * Stand-in for Play in-app review, the Play Store app's review service, which these machines lack.
 */
package com.google.android.play.core.tasks;

/**
 * A task that has already completed successfully: a listener is called at once.
 */
public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
