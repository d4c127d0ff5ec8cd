package net.cynefen.ares.framework.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {

    /** True when the app currently shows the language of locale (the country is not compared). */
    public static boolean isSwichLanguage(Context context, Locale locale) {
        android.content.res.Configuration conf = context.getResources().getConfiguration();
        Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conf.getLocales().get(0) : conf.locale;
        return current != null && current.getLanguage().equals(locale.getLanguage());
    }
}
