/*
 * Robolectric test of the settings screen's language choice. It opens settings from the main
 * screen and checks that English is marked first and the version reads 1.0. It then picks Chinese,
 * recreates the screen and checks the saved language key and the marks. Search screens opened
 * afterwards show their Stop button in the language saved at the time.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsScreenTest extends PhoneTest {

    // J9
    @Test
    public void chosenLanguageIsSavedAndShownOnLaterScreens() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.btn_setting).performClick();
        // A controller of its own, kept out of the open() list, lets the test call recreate and
        // then close the screen itself at the end.
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.imageViewEn).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.imageViewZh).getVisibility());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.mVersionTV)).getText().toString());

        settings.findViewById(R.id.relativeLayoutLanguageZh).performClick();
        // Recreating rebuilds the screen, so the marks checked next come from the saved choice and
        // not from the tap alone.
        controller.recreate();
        settings = controller.get();
        assertEquals("zh_CN", ShareParam.getStringParam(app, BaseActivity.LANGUAGE_KEY));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.imageViewZh).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.imageViewEn).getVisibility());

        SearchDeviceActivity search = open(SearchDeviceActivity.class);
        // A screen opened after the change uses the saved Chinese text for its Stop button.
        assertEquals("停止", ((TextView) search.findViewById(R.id.buttonSearch)).getText().toString());

        // Switching back to English needs no recreate before the next screen is opened; the saved
        // key alone decides that screen's text.
        settings.findViewById(R.id.relativeLayoutLanguageEn).performClick();
        assertEquals("en_US", ShareParam.getStringParam(app, BaseActivity.LANGUAGE_KEY));
        search = open(SearchDeviceActivity.class);
        assertEquals("Stop", ((TextView) search.findViewById(R.id.buttonSearch)).getText().toString());

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        // This controller is not in the open() list, so it is closed here instead of in tearDown.
        controller.pause().stop().destroy();
    }
}
