/*
 * Four distinct int codes for when the action runs; the private constructor leaves only the
 * constants for use.
 */
package com.mivorio.dev680484.app766044;

/**
 * When InterstitialHelperBase runs the caller's action.
 */
public final class ActionTiming {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_STOP = 2;
    public static final int ON_STOP_OR_FAILURE = 3;

    private ActionTiming() {
    }
}
