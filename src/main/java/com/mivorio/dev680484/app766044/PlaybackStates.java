package com.mivorio.dev680484.app766044;

/**
 * States the audio service reports.
 */
public final class PlaybackStates {
    private PlaybackStates() {
    }

    public enum PlaybackState {
        /**
         * Paused is the only state, so a switch over this enum sees no other value.
         */
        Paused
    }
}
