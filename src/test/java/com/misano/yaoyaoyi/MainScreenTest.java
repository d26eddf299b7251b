/*
 * Exercises MainActivity against a device at ADDRESS: reconnecting at launch, mapping the device's
 * status bytes onto views, the seven-byte command frames buttons write, disconnecting, the
 * permission, location and Bluetooth checks before commands, local music with its spectrum, and
 * the progress thread's end. online() saves the device, opens the screen and waits until
 * connected. status() writes chosen status bytes, has the device notify them, and refreshes.
 * frame() rebuilds the bytes a command must produce, so the tests compare frames byte for byte.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.misano.yaoyaoyi.bleutils.PermissionUtils;
import com.misano.yaoyaoyi.stubs.DeviceStandIn;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;


public class MainScreenTest extends PhoneTest {

    /**
     * Asserts the link here, so a failed reconnect stops the test at its cause rather than at a
     * later view check.
     */
    private MainActivity online() {
        saveDevice();
        MainActivity main = open(MainActivity.class);
        idle(1000);
        refresh();
        assertTrue(device.isConnected());
        return main;
    }

    /**
     * Takes index, value pairs: status(5, 12, 7, 8) sets byte 5 to 12 and byte 7 to 8, then
     * notifies the block once. An odd count of arguments throws ArrayIndexOutOfBoundsException on
     * the missing value.
     */
    private void status(int... indexValuePairs) {
        for (int i = 0; i < indexValuePairs.length; i += 2) {
            device.status[indexValuePairs[i]] = (byte) indexValuePairs[i + 1];
        }
        device.notifyStatus();
        refresh();
    }

    /**
     * Layout 0xDD, 0x0A, 0x02, code, sequence, checksum, 0xEE, where the checksum is the low byte
     * of 0x0A + 0x02 + code + sequence; for code 0x03 and sequence 0 that gives 0x0F.
     */
    private static byte[] frame(int code, int sequence) {
        return new byte[]{(byte) 0xDD, 0x0A, 0x02, (byte) code, (byte) sequence,
                (byte) (0x0A + 0x02 + code + sequence), (byte) 0xEE};
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Runs pending tasks after the click so that an activity started by the dialog can be read.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static String latestDialogMessage() {
        // Reads the text of the standard message view of the newest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // J2
    @Test
    public void reconnectAtStartTurnsTheScreenOnlineAndSavesTheDevice() {
        // Stores only the address, with the device out of range, so launching starts exactly one
        // LE scan that cannot connect yet.
        ShareParam.putStringParam(app, "strDevAddress", ADDRESS);
        device.leaveRange();
        MainActivity main = open(MainActivity.class);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());

        // Once the device is in range, the scan stops, the icon turns online, and the name and
        // bleDevAddress are saved from the link.
        device.comeInRange();
        idle(1000);
        refresh();

        assertTrue(device.isConnected());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(R.mipmap.online, image(main.findViewById(R.id.imageViewDevS)));
        assertEquals(ADDRESS, ShareParam.getStringParam(app, "strDevAddress"));
        assertEquals(DeviceStandIn.NAME, ShareParam.getStringParam(app, "strDevName"));
        assertEquals(ADDRESS, ShareParam.getStringParam(app, "bleDevAddress"));
    }

    @Test
    public void noReconnectScanWithoutSavedAddressOrWithBluetoothOff() {
        // With nothing saved, no scan starts and nothing connects.
        MainActivity main = open(MainActivity.class);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        idle(1000);
        refresh();
        assertFalse(device.isConnected());
        assertEquals(R.mipmap.offline, image(main.findViewById(R.id.imageViewDevS)));

        saveDevice();
        // A saved device with the adapter off also starts no scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open(MainActivity.class);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void mainScreenOpenedAgainInTheSameProcessHearsTheDevice() {
        saveDevice();
        // Opened through the intent WelcomeActivity starts, then backed out and destroyed. The
        // second screen in the same process must still get device events and write commands:
        // btn_1's code 0x03 reaches the device.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        idle(1000);
        refresh();
        assertEquals(R.mipmap.online, image(first.get().findViewById(R.id.imageViewDevS)));
        first.get().onBackPressed();
        first.pause().stop().destroy();

        MainActivity main = open(MainActivity.class, launch());
        idle(1000);
        refresh();
        assertEquals(R.mipmap.online, image(main.findViewById(R.id.imageViewDevS)));
        click(main, R.id.btn_1);
        assertEquals(0x03, device.frames.get(device.frames.size() - 1)[3]);
    }

    /**
     * Builds the real launch intent by opening WelcomeActivity and taking the next activity it
     * started.
     */
    private Intent launch() {
        return shadowOf(open(WelcomeActivity.class)).getNextStartedActivity();
    }

    // J3
    @Test
    public void statusBlockFromTheDeviceSetsTheMainScreen() {
        MainActivity main = online();
        // Read first so the final assertion can show the spectrum counter moved.
        int iNumBefore = main.iNum;

        // As the assertions trace: byte 5 = 4 lights four volume segments, byte 6 = 2 lights mode
        // 2, byte 7 = 6 selects ring yuan6, byte 8 = 20 lights the 30 timer, byte 9 = 64
        // highlights btn_5, and byte 4 = 1 shows tz1. Bytes 10–11 (0x012C = 300) and 12–13 (0x0258
        // = 600) give 05:00 of 10:00 on the labels and the SeekBar.
        status(4, 1, 5, 4, 6, 2, 7, 6, 8, 20, 9, 64, 10, 0x01, 11, 0x2C, 12, 0x02, 13, 0x58, 14, 0x00, 15, 0xF0);

        assertEquals(R.mipmap.online, image(main.findViewById(R.id.imageViewDevS)));
        int[] segments = {R.id.imageViewVVol1, R.id.imageViewVVol2, R.id.imageViewVVol3, R.id.imageViewVVol4,
                R.id.imageViewVVol5, R.id.imageViewVVol6, R.id.imageViewVVol7, R.id.imageViewVVol8,
                R.id.imageViewVVol9, R.id.imageViewVVol10};
        int[] lit = {R.mipmap.vol1, R.mipmap.vol2, R.mipmap.vol3, R.mipmap.vol4};
        // Each lit segment has its own image; unlit ones use a vol1_N image, as segments 5 and 10
        // show.
        for (int i = 0; i < 4; i++) {
            assertEquals(lit[i], background(main.findViewById(segments[i])));
        }
        assertEquals(R.mipmap.vol1_5, background(main.findViewById(segments[4])));
        assertEquals(R.mipmap.vol1_10, background(main.findViewById(segments[9])));
        assertEquals(R.drawable.btn_m21, background(main.findViewById(R.id.btn_mode2)));
        assertEquals(R.drawable.btn_m1, background(main.findViewById(R.id.btn_mode1)));
        assertEquals(R.drawable.btn_m3, background(main.findViewById(R.id.btn_mode3)));
        assertEquals(R.mipmap.yuan6, background(main.findViewById(R.id.relativeLayoutcenterybg)));
        assertEquals(R.mipmap.timed, image(main.findViewById(R.id.imageView30)));
        assertEquals(R.drawable.btn_511, background(main.findViewById(R.id.btn_5)));
        assertEquals(R.drawable.btn_11, background(main.findViewById(R.id.btn_1)));
        assertEquals("05:00", text(main, R.id.progress));
        assertEquals("10:00", text(main, R.id.duration));
        assertEquals(600, ((SeekBar) main.findViewById(R.id.musicSB)).getMax());
        assertEquals(300, ((SeekBar) main.findViewById(R.id.musicSB)).getProgress());
        assertEquals(R.mipmap.tz1, background(main.findViewById(R.id.btn_playorpause)));
        assertTrue("random spectrum runs", main.iNum > iNumBefore);
    }

    @Test
    public void volumeSegmentsAndRingLevelsFollowTheirBytes() {
        MainActivity main = online();
        // Zero volume leaves even the first segment dim (vol1_1), and ring value 0 gives yuan0.
        status(5, 0, 7, 0);
        assertEquals(R.mipmap.vol1_1, background(main.findViewById(R.id.imageViewVVol1)));
        assertEquals(R.mipmap.yuan0, background(main.findViewById(R.id.relativeLayoutcenterybg)));

        // 12 is beyond the ten segments, so all ten are lit; ring value 8 gives yuan8.
        status(5, 12, 7, 8);
        assertEquals(R.mipmap.vol1, background(main.findViewById(R.id.imageViewVVol1)));
        assertEquals(R.mipmap.vol10, background(main.findViewById(R.id.imageViewVVol10)));
        assertEquals(R.mipmap.yuan8, background(main.findViewById(R.id.relativeLayoutcenterybg)));

        status(7, 9);
        assertEquals("out of range leaves the ring", R.mipmap.yuan8, background(main.findViewById(R.id.relativeLayoutcenterybg)));
    }

    @Test
    public void timerBucketsLightTheirIndicators() {
        MainActivity main = online();
        // Each row holds a timer byte, then the expected images of imageView8, 15 and 30. 5 lights
        // the first, 10 the first two, 30 all three, and 31 none.
        int[][] cases = {{5, R.mipmap.timed, R.mipmap.timeu, R.mipmap.timeu}, {10, R.mipmap.timed, R.mipmap.timed, R.mipmap.timeu},
                {30, R.mipmap.timed, R.mipmap.timed, R.mipmap.timed}, {31, R.mipmap.timeu, R.mipmap.timeu, R.mipmap.timeu}};
        for (int[] c : cases) {
            status(8, c[0]);
            assertEquals("timer " + c[0], c[1], image(main.findViewById(R.id.imageView8)));
            assertEquals("timer " + c[0], c[2], image(main.findViewById(R.id.imageView15)));
            assertEquals("timer " + c[0], c[3], image(main.findViewById(R.id.imageView30)));
        }
    }

    @Test
    public void buttonFlagsHighlightOneButton() {
        MainActivity main = online();
        // 16 highlights btn_1 and 32 btn_6; each value lights one button and returns the others to
        // plain, and 0 leaves all plain.
        status(9, 16);
        assertEquals(R.drawable.btn_111, background(main.findViewById(R.id.btn_1)));
        assertEquals(R.drawable.btn_61, background(main.findViewById(R.id.btn_6)));
        status(9, 32);
        assertEquals(R.drawable.btn_611, background(main.findViewById(R.id.btn_6)));
        assertEquals(R.drawable.btn_11, background(main.findViewById(R.id.btn_1)));
        status(9, 0);
        assertEquals(R.drawable.btn_61, background(main.findViewById(R.id.btn_6)));
        assertEquals(R.drawable.btn_51, background(main.findViewById(R.id.btn_5)));

        // With byte 3 as online() left it, btn_4 shows btn4_u. Setting byte 3 to 0 shows btn4_d,
        // and mode 3 in byte 6 keeps it.
        assertEquals("byte 3 shows btn_4's state", R.mipmap.btn4_u, background(main.findViewById(R.id.btn_4)));
        status(3, 0);
        assertEquals(R.mipmap.btn4_d, background(main.findViewById(R.id.btn_4)));
        status(6, 3);
        assertEquals("also in mode 3", R.mipmap.btn4_d, background(main.findViewById(R.id.btn_4)));
    }

    @Test
    public void inMusicModeThePlayIconChangesOnlyWithThePlayByteAndProgressStaysLocal() {
        MainActivity main = online();
        View play = main.findViewById(R.id.btn_playorpause);
        // Mode 1 with play byte 1 shows tz1, but the device's 30 s of 60 s is not copied to the
        // progress text.
        status(6, 1, 4, 1, 10, 0, 11, 30, 12, 0, 13, 60);
        assertEquals(R.mipmap.tz1, background(play));
        assertNotEquals("00:30", text(main, R.id.progress));

        // Sets the icon by hand and refreshes with unchanged bytes. The icon is redrawn only when
        // the play byte changes, so bf stays until byte 4 becomes 0 and bf1 appears.
        play.setBackgroundResource(R.mipmap.bf);
        refresh();
        assertEquals("unchanged byte keeps the icon", R.mipmap.bf, background(play));

        status(4, 0);
        assertEquals(R.mipmap.bf1, background(play));
    }

    // J4
    @Test
    public void buttonsWriteFramedCommandsToTheDevice() {
        MainActivity main = online();
        // Adds a bonded device at another address; every frame is still asserted on the connected
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        int[] ids = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
                R.id.btn_mode1, R.id.btn_mode2, R.id.btn_mode3, R.id.btn_volume1, R.id.btn_volume2, R.id.tv_time8,
                R.id.btn_playorpause, R.id.btn_previous, R.id.btn_next};
        // codes[i] is the command byte expected from ids[i], and frame i carries sequence i, so
        // sixteen clicks must give sixteen frames in click order.
        int[] codes = {0x03, 0x05, 0x01, 0x00, 0x04, 0x02, 0x06, 0x0F, 0x10, 0x11, 0x0A, 0x0B, 0x0C, 0x07, 0x09, 0x08};
        int[][] litModes = {{R.id.btn_mode1, R.drawable.btn_m11}, {R.id.btn_mode2, R.drawable.btn_m21},
                {R.id.btn_mode3, R.drawable.btn_m31}};
        for (int id : ids) {
            click(main, id);
            // Each mode button shows its lit image right after its own click and a refresh.
            for (int[] mode : litModes) {
                if (mode[0] == id) {
                    refresh();
                    assertEquals(mode[1], background(main.findViewById(id)));
                }
            }
        }

        assertArrayEquals(new byte[]{(byte) 0xDD, 0x0A, 0x02, 0x03, 0x00, 0x0F, (byte) 0xEE}, device.frames.get(0));
        assertEquals(codes.length, device.frames.size());
        for (int i = 0; i < codes.length; i++) {
            assertArrayEquals("frame " + i, frame(codes[i], i), device.frames.get(i));
        }
        assertEquals("the device took the commands", 0, device.status[6]);
    }

    @Test
    public void offlineButtonOpensTheSearchScreen() {
        // Without a connected device, a button opens SearchDeviceActivity and writes nothing.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_1);
        assertEquals(SearchDeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.frames.isEmpty());
    }

    @Test
    public void duringTheReconnectAButtonOnlyToasts() {
        saveDevice();
        device.leaveRange();
        MainActivity main = open(MainActivity.class);
        device.comeInRange();
        // Runs main-looper tasks one at a time until a GATT exists, so the click lands while the
        // connection is still being set up.
        while (shadowOf(device.device).getBluetoothGatts().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.findViewById(R.id.btn_1).performClick();
        assertEquals(main.getString(R.string.reconnectDev), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sendByteChecksumsWrapsTheSequenceAndNeedsTheDevice() {
        saveDevice();
        device.leaveRange();
        MainActivity main = open(MainActivity.class);
        // Sent while not connected, the command is dropped, and the later connection does not send
        // it.
        main.sendByte(0x07);
        device.comeInRange();
        idle(1000);
        refresh();
        assertTrue(device.frames.isEmpty());

        // 257 sends wrap the sequence after 0xFF. Frame 255 has sequence 0xFF and checksum (0x0A +
        // 0x02 + 0xFF + 0xFF) & 0xFF = 0x0A; frame 256 has sequence 0x00 and checksum 0x0B. The
        // offline send used no sequence number, or frame 255 would carry 0x00.
        for (int i = 0; i <= 256; i++) {
            main.sendByte(0xFF);
        }
        assertArrayEquals(new byte[]{(byte) 0xDD, 0x0A, 0x02, (byte) 0xFF, (byte) 0xFF, 0x0A, (byte) 0xEE}, device.frames.get(255));
        assertArrayEquals(new byte[]{(byte) 0xDD, 0x0A, 0x02, (byte) 0xFF, 0x00, 0x0B, (byte) 0xEE}, device.frames.get(256));
    }

    // J5
    @Test
    public void disconnectFromTheMainScreenTurnsItOffline() {
        MainActivity main = online();
        // The device icon opens a list dialog whose first item disconnects. The screen then turns
        // offline and mode 1 goes back to its plain image.
        click(main, R.id.imageViewDevS);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        refresh();
        assertFalse(device.isConnected());
        assertEquals(R.mipmap.offline, image(main.findViewById(R.id.imageViewDevS)));
        assertEquals(R.drawable.btn_m1, background(main.findViewById(R.id.btn_mode1)));
    }

    // J6
    @Test
    public void gateRequestsMissingPermissionsAndSendsRefusedOnesToSettings() {
        // With both refused, the first click asks for BLUETOOTH_CONNECT alone, under request code
        // 1001.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);

        // With CONNECT granted and SCAN still missing, the request covers SCAN, ADVERTISE and
        // CONNECT, and no dialog shows yet.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        click(main, R.id.btn_1);
        request = shadowOf(main).getLastRequestedPermission();
        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT};
        assertArrayEquals(bluetooth, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // After this result, SCAN checks as granted and CONNECT as refused.
        main.onRequestPermissionsResult(1001, bluetooth, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(PermissionUtils.checkPermission(main, Manifest.permission.BLUETOOTH_SCAN));
        assertFalse(PermissionUtils.checkPermission(main, Manifest.permission.BLUETOOTH_CONNECT));

        // A refused permission now brings a dialog, whose positive button opens this app's details
        // settings.
        click(main, R.id.btn_1);
        assertTrue(latestDialogMessage().startsWith(main.getString(R.string.lluetoothpermissiondenied)));
        clickPositive();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void gateOpensLocationThenBluetoothSettings() {
        // With GPS off, a button shows the location dialog, whose positive button opens location
        // settings.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_2);
        assertEquals(main.getString(R.string.locationpermissionsgps), latestDialogMessage());
        clickPositive();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With location on and Bluetooth off, a click opens Bluetooth settings; no click in this
        // test writes a frame.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(main, R.id.btn_2);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(device.frames.isEmpty());
    }

    @Test
    public void noBluetoothHardwareShowsTheExitDialog() {
        // Without the Bluetooth feature, a button shows a dialog and starts no activity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_3);
        assertEquals("该设备不支持蓝牙功能", latestDialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // J7
    @Test
    public void localSongsPlayFromTheListAndDrawTheSpectrum() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The list holds three local songs; picking the first sets the title and starts the
        // player.
        click(main, R.id.btn_list);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("Chime-C1047", text(main, R.id.tv_select_music));
        MediaPlayer player = (MediaPlayer) field(main, "mMediaPlayer");
        assertTrue(player.isPlaying());

        idle(200);
        Thread.sleep(1500);
        idle(300);
        assertEquals("peak of 1047 Hz at 8 kHz: bin 134, 134 * 8000 / 1024 % 256 = 22, raised to 50", 50, main.command1);
        View spectrum = ((LinearLayout) main.findViewById(R.id.linearLayoutCenter)).getChildAt(0);
        assertNotNull(field(spectrum, "mBytes"));

        // The same button pauses and then resumes the player.
        click(main, R.id.btn_playorpause);
        assertFalse(player.isPlaying());
        click(main, R.id.btn_playorpause);
        assertTrue(player.isPlaying());

        // Next goes from the first song to the second; two previous steps go back to the first and
        // then wrap to the third, so the list is circular.
        click(main, R.id.btn_next);
        assertEquals("Tone-A440", text(main, R.id.tv_select_music));
        click(main, R.id.btn_previous);
        click(main, R.id.btn_previous);
        assertEquals("Tone-A880", text(main, R.id.tv_select_music));

        // A seek to 1500 ms moves the player's position there.
        seek(main, 1500);
        assertEquals(1500, player.getCurrentPosition());

        assertRepeatCycle(main, main.getString(R.string.switched1), main.getString(R.string.switched2),
                main.getString(R.string.switched3));
    }

    @Test
    public void aCallOrFocusLossStopsPlayback() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_list);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(1);
        MediaPlayer player = (MediaPlayer) field(main, "mMediaPlayer");
        Object visualizer = field(main, "mVisualizer");
        // A ringing call stops playback.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        click(main, R.id.btn_list);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("the songs are listed once after music is set up again", 3, list.getCount());
        assertEquals("the old visualizer is released", 0, field(visualizer, "mState"));
        // The player is re-read because picking a song after the stop builds a new one; losing
        // audio focus then stops that player too.
        shadowOf(list).performItemClick(1);
        player = (MediaPlayer) field(main, "mMediaPlayer");
        assertTrue(player.isPlaying());
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void closingTheMainScreenEndsItsProgressThread() throws Exception {
        // Takes the t3 thread right after setup and checks it ends within two seconds of destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Thread progress = (Thread) field(controller.get(), "t3");
        controller.pause().stop().destroy();
        progress.join(2000);
        assertFalse(progress.isAlive());
    }

    @Test
    public void songListOpensOnlyInMusicModeOrWithoutDeviceData() {
        MainActivity main = online();
        // Mode 0 refuses the list with a toast and no dialog; mode 1 opens it with three songs.
        // Offline, as in the music tests above, it opens without any mode check.
        status(6, 0);
        click(main, R.id.btn_list);
        assertEquals(main.getString(R.string.notbofang), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        status(6, 1);
        click(main, R.id.btn_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) dialog.findViewById(R.id.listview)).getCount());
    }
}
