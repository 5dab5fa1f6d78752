/*
 * Builds a context whose configuration is a copy of the given one with the language code's locale.
 * It also makes that locale the process-wide default, so code that reads the default locale
 * follows the same language.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the given language.
 */
public class LanguageHelper {

    public static Context onAttach(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
