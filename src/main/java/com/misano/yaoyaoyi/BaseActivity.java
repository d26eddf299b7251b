/*
 * Base of the app's screens. Before a screen builds its views it applies the app's language to
 * the resources: the tag saved by SettingsActivity, or LanguageUtils' tag while none is saved.
 */
package com.misano.yaoyaoyi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misano.yaoyaoyi.util.LanguageUtils;
import com.misano.yaoyaoyi.util.ShareParam;

import java.util.Locale;

public class BaseActivity extends Activity {

    public static final String LANGUAGE_KEY = "strLanguage";

    public static String getAppLanguage(Activity activity) {
        String language = ShareParam.getStringParam(activity, LANGUAGE_KEY);
        if (language.equals("")) {
            language = LanguageUtils.getCurrentLanguage();
        }
        return language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(getAppLanguage(this).equals("zh_CN") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }
}
