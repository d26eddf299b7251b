/*
 * Checks that the application object is a ZHApplication with its static BLE manager set. It also
 * checks that the welcome screen starts MainActivity and finishes. With no device saved, the main
 * screen shows the offline icon.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.misano.yaoyaoyi.application.ZhangApplication;

import org.junit.Test;

public class StartTest extends PhoneTest {

    // J1
    @Test
    public void applicationSetsUpAndLauncherOpensTheMainScreen() {
        assertTrue(app instanceof ZHApplication);
        assertNotNull(ZhangApplication.bleBluetoothManager);

        WelcomeActivity welcome = open(WelcomeActivity.class);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = open(MainActivity.class);
        // refresh() lets the main screen's refresh thread post its redraws before the icon is
        // read.
        refresh();
        assertEquals(R.mipmap.offline, image(main.findViewById(R.id.imageViewDevS)));
    }
}
