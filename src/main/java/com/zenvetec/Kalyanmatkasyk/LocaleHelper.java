package com.zenvetec.Kalyanmatkasyk;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zenvetec.Kalyanmatkasyk.storage.ShareprefManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Returns the context with the language that the app has stored applied, or the context as it
     * is when none is stored.
     */
    public static Context onAttach(Context context) {
        String language = ShareprefManager.getExamData("language", context);

        if (TextUtils.isEmpty(language)) {
            return context;
        }

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
