/*
 * Settings screen: chooses English or Chinese, marks the current one, and shows the app version.
 * A choice is saved and the screen is recreated in that language; other screens take it when they
 * are next created.
 */
package com.misano.yaoyaoyi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misano.yaoyaoyi.util.ShareParam;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        boolean bChinese = getAppLanguage(this).equals("zh_CN");
        ((ImageView) findViewById(R.id.imageViewEn)).setVisibility(bChinese ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) findViewById(R.id.imageViewZh)).setVisibility(bChinese ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.relativeLayoutLanguageEn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("en_US");
            }
        });
        findViewById(R.id.relativeLayoutLanguageZh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("zh_CN");
            }
        });

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.mVersionTV)).setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setLanguage(String language) {
        ShareParam.putStringParam(this, LANGUAGE_KEY, language);
        recreate();
    }

    public void clickBack(View view) {
        finish();
    }
}
