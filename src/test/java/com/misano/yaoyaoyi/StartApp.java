/*
 * Runs the app from its launcher with the device saved and in range, lets the reconnect run, and
 * then reads what the main screen shows. It reads the online icon, which of the three mode buttons
 * is lit, how many of the ten volume segments are drawn, and how many songs the song list offers.
 * It prints these readings and draws the whole window into a PNG. It makes no assertions. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.misano.yaoyaoyi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: the phone set up with the device stand-in in range and saved, the
 * launcher opened and followed to the main screen, the reconnect let run. Prints what the main
 * screen shows and writes target/main-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PhoneTest {

    @Test
    public void start() throws Exception {
        saveDevice();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits up to 10 × 500 ms = 5 s of looper time and stops early once the device reports
        // connected.
        for (int i = 0; i < 10 && !device.isConnected(); i++) {
            idle(500);
        }
        // A further idle and a refresh let the main screen redraw with its connected state before
        // it is read.
        idle(500);
        refresh();

        boolean online = image(main.findViewById(R.id.imageViewDevS)) == R.mipmap.online;
        String mode = "none";
        int[] modeButtons = {R.id.btn_mode1, R.id.btn_mode2, R.id.btn_mode3};
        int[] modeLit = {R.drawable.btn_m11, R.drawable.btn_m21, R.drawable.btn_m31};
        // The mode is the text of a button whose background is its lit drawable; if several are
        // lit, the last one wins, and if none is, the mode stays "none".
        for (int i = 0; i < 3; i++) {
            if (background(main.findViewById(modeButtons[i])) == modeLit[i]) {
                mode = ((Button) main.findViewById(modeButtons[i])).getText().toString();
            }
        }
        int[] segments = {R.id.imageViewVVol1, R.id.imageViewVVol2, R.id.imageViewVVol3, R.id.imageViewVVol4,
                R.id.imageViewVVol5, R.id.imageViewVVol6, R.id.imageViewVVol7, R.id.imageViewVVol8,
                R.id.imageViewVVol9, R.id.imageViewVVol10};
        int volume = 0;
        for (int id : segments) {
            // A background of 0 means none was set and is skipped before getResourceEntryName,
            // which needs a real resource id; a segment counts only if its drawable's name is vol
            // followed by digits.
            if (background(main.findViewById(id)) != 0
                    && main.getResources().getResourceEntryName(background(main.findViewById(id))).matches("vol\\d+")) {
                volume++;
            }
        }
        // The song count comes from the list dialog; that dialog is dismissed before the
        // screenshot so it does not cover the screen.
        main.findViewById(R.id.btn_list).performClick();
        idle(100);
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.listview);

        System.out.println("Main screen: " + (online ? "online, connected to " + device.address : "offline")
                + "; mode: " + mode + "; volume: " + volume + " of 10; songs found: " + songs.getCount());
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window, not only the
        // content view, is drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The stream is closed by try-with-resources even if compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
