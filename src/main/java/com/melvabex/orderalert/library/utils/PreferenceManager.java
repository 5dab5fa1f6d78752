package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences, the same file the settings screen writes to.
 */
public class PreferenceManager {

    public static SharedPreferences getAppDefaultPreferences(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
