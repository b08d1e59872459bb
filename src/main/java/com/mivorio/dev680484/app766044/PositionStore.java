package com.mivorio.dev680484.app766044;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The grid position kept in the app's preferences.
 */
public final class PositionStore {
    private PositionStore() {
    }

    /**
     * @return the saved position, or -1 when none is saved
     */
    public static int load(Context context) {
        // Kept under the key "position" in the default preferences. Grid positions start at 0, so
        // -1 never names a saved cell.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("position", -1);
    }
}
