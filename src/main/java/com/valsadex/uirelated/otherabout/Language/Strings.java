/*
 * Keeps the chosen language in the app's preferences. Each string is read through a context whose
 * locale matches that choice, whatever the phone's own language is.
 */
package com.valsadex.uirelated.otherabout.Language;

import android.content.Context;
import android.content.res.Configuration;

import com.valsadex.uirelated.WDApplication;

import java.util.Locale;

/**
 * Strings in the language the user chose in the settings ("english" or "schinese").
 */
public class Strings {
    private static final String LANGUAGE = "LANGUAGE";

    public static String getLanguage() {
        return WDApplication.getInstance().getSpUtils().getString(LANGUAGE, "english");
    }

    public static void setLanguage(String language) {
        WDApplication.getInstance().getSpUtils().putString(LANGUAGE, language);
    }

    public static String getString(int resId, Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Only "schinese" picks Simplified Chinese; any other saved value, and no saved value,
        // falls back to English.
        config.setLocale("schinese".equals(getLanguage()) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        return context.createConfigurationContext(config).getString(resId);
    }
}
