package com.zenvetec.Kalyanmatkasyk.storage;

import android.content.Context;
import android.preference.PreferenceManager;

public class ShareprefManager {

    /**
     * The value that the app has stored under key, or "" when none is stored.
     */
    public static String getExamData(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
