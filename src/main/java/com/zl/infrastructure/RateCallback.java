package com.zl.infrastructure;

/**
 * Implemented by the game; AppRate reports the in-app review's end through it.
 */
public interface RateCallback {

    void AfterRateCompleted(String code, String message);
}
