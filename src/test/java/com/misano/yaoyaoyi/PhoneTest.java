package com.misano.yaoyaoyi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.misano.yaoyaoyi.bleutils.BleBluetoothManager;
import com.misano.yaoyaoyi.stubs.DeviceStandIn;
import com.misano.yaoyaoyi.stubs.PhoneMedia;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Sets the phone up as its user has it: Bluetooth hardware present and on, location on, the
 * app's permissions granted, the device stand-in in range, and songs in the media store. Screens
 * opened through open() are destroyed after each test, and the app's static BLE state is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    public static final String ADDRESS = "C8:47:8C:01:02:03";

    protected Application app;
    protected DeviceStandIn device;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        PhoneMedia.install(new File("stubs/songs"));
        device = new DeviceStandIn(ADDRESS);
        device.comeInRange();
    }

    @After
    public void tearDownPhone() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        device.leaveRange();
        BleBluetoothManager.bleGattCallback = null;
        BleBluetoothManager.bleBluetoothManager = null;
    }

    /** Saves the device the way MainActivity saves a connected one. */
    protected void saveDevice() {
        ShareParam.putStringParam(app, "strDevAddress", ADDRESS);
        ShareParam.putStringParam(app, "strDevName", DeviceStandIn.NAME);
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Drags a screen's seek bar to position and lets it go. */
    protected static void seek(Activity activity, int position) {
        refresh();
        SeekBar seekBar = activity.findViewById(R.id.musicSB);
        seekBar.setProgress(position);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
    }

    /** Taps a screen's repeat button three times: single, random, then order again. */
    protected static void assertRepeatCycle(Activity activity, String... toasts) {
        int[] icons = {R.mipmap.music_single, R.mipmap.music_random, R.mipmap.music_order};
        for (int i = 0; i < icons.length; i++) {
            click(activity, R.id.btn_mode);
            assertEquals(icons[i], background(activity.findViewById(R.id.btn_mode)));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /** A private field of the app's, such as the player a screen holds. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The resource a view's background, or an image view's image, was made from. */
    protected static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Lets the main screen's 100 ms refresh thread post its redraws, then runs them. */
    protected static void refresh() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
