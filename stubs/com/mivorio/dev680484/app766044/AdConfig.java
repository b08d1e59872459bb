package com.mivorio.dev680484.app766044;

/**
 * Stand-in for the ad network's configuration: only the placement that the viewer names.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
