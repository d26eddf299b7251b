/*
 * Maps the device's first preferred locale to one of two language tags the app uses, with English
 * as the fallback.
 */
package com.misano.yaoyaoyi.util;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageUtils {
    private static final String TAG = "LanguageUtils";

    /**
     * @return "zh_CN" for Chinese, otherwise "en_US"
     */
    public static String getCurrentLanguage() {
        // Any language other than English or Chinese, and any exception while reading the locale,
        // leaves this default.
        String r = "en_US";

        try {
            Locale locale = getSysPreferredLocale();
            String language = locale.getLanguage();
            if (language.equals("en")) {
                r = "en_US";
            } else if (language.equals("zh")
                    || language.equals("zh_cn")) {
                r = "zh_CN";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Get current system language type
     *
     * @return the first preferred system locale
     */
    public static Locale getSysPreferredLocale() {
        // LocaleList only exists from Android 7.0, so older devices fall back to the single
        // default locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Locale.getDefault();
        } else {
            LocaleList localeList = LocaleList.getDefault();
            return localeList.get(0);
        }
    }

}
