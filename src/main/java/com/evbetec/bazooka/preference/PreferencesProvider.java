package com.evbetec.bazooka.preference;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from its default SharedPreferences.
 */
public final class PreferencesProvider {

    public static final class Application {
        public static final String LOCKSCREEN_TOGGLE = "ui_lockscreen_toggle";

        /**
         * Gives whether the theme lockscreen is on, def when unset.
         */
        public static boolean getLockscreenToggle(Context context, boolean def) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(LOCKSCREEN_TOGGLE, def);
        }
    }
}
