package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources to a locale. With persistence the choice is kept under the keys
 * that LanguageSettingFragment clears when the user goes back to the system language.
 */
public class MultiLanguageUtil {
    private static final String LOCALE_LANGUAGE = "locale_language";
    private static final String LOCALE_COUNTRY = "locale_country";

    public static void changeAppLanguage(Context context, Locale locale, boolean persistence) {
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
        if (persistence) {
            SpUtil.saveString(LOCALE_LANGUAGE, locale.getLanguage());
            SpUtil.saveString(LOCALE_COUNTRY, locale.getCountry());
        }
    }
}
