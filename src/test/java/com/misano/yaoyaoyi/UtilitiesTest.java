/*
 * Robolectric tests of the app's helpers. They cover ShareParam defaults and round trips of
 * values, objects and appended lists, and the "+"-joined permission list kept in preferences by
 * PermissionUtils. They also cover editing and searching a HexByteBuffer and hex printing, the
 * mapping from locale to language, LogUtil's on/off switch and its traffic listener, and
 * BluetoothUtil's enable check and enable request.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.misano.yaoyaoyi.bleutils.PermissionUtils;
import com.misano.yaoyaoyi.util.BluetoothUtil;
import com.misano.yaoyaoyi.util.HexByteBuffer;
import com.misano.yaoyaoyi.util.HexString;
import com.misano.yaoyaoyi.util.LanguageUtils;
import com.misano.yaoyaoyi.util.LogUtil;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UtilitiesTest extends PhoneTest {

    // J13
    @Test
    public void shareParamRoundTripsSettingsObjectsAndLists() {
        // Unset keys give "" for strings, -1 for ints and true for booleans; deleting a key
        // returns it to the "" default.
        assertEquals("", ShareParam.getStringParam(app, "s"));
        assertEquals(-1, ShareParam.getIntParam(app, "i"));
        assertTrue(ShareParam.getBooleanParam(app, "b"));
        ShareParam.putStringParam(app, "s", "text");
        ShareParam.putIntParam(app, "i", 7);
        ShareParam.putBooleanParam(app, "b", false);
        assertEquals("text", ShareParam.getStringParam(app, "s"));
        assertEquals(7, ShareParam.getIntParam(app, "i"));
        assertFalse(ShareParam.getBooleanParam(app, "b"));
        ShareParam.deleteParamValue(app, "s");
        assertEquals("", ShareParam.getStringParam(app, "s"));

        assertNull(ShareParam.getObject(app, "o"));
        // The stored list holds a string and an integer, and it reads back equal element by
        // element.
        ShareParam.putObject(app, "o", new ArrayList<>(List.of("x", 1)));
        assertEquals(List.of("x", 1), ShareParam.getObject(app, "o"));

        // saveObject appends to a list kept under the key, and getObjects returns the entries in
        // the order they were saved.
        ShareParam.saveObject("first", app, "history");
        ShareParam.saveObject(2, app, "history");
        assertEquals(List.of("first", 2), ShareParam.getObjects(app, "history"));
    }

    @Test
    public void permissionListAddsOnceDeletesAndChecks() {
        PermissionUtils.addPermission(app, "X");
        PermissionUtils.addPermission(app, "Y");
        PermissionUtils.addPermission(app, "X");
        PermissionUtils.addPermission(app, "");
        // After these four calls the stored string is +Y+X, with each name once and a + before it;
        // the empty name adds nothing and is never found.
        assertEquals("+Y+X", ShareParam.getStringParam(app, "strPermissionKey"));
        assertTrue(PermissionUtils.checkPermission(app, "X"));
        assertFalse(PermissionUtils.checkPermission(app, ""));

        PermissionUtils.deletePermission(app, "Y");
        assertEquals("+X", ShareParam.getStringParam(app, "strPermissionKey"));
        assertFalse(PermissionUtils.checkPermission(app, "Y"));
        PermissionUtils.deletePermission(app, "X");
        // Deleting the last name leaves an empty string.
        assertEquals("", ShareParam.getStringParam(app, "strPermissionKey"));
        assertFalse(PermissionUtils.checkPermission(app, "X"));
    }

    @Test
    public void hexByteBufferInsertsGrowsClearsCopiesFindsAndPrints() {
        // The initial capacity of 2 is already exceeded by the first three-byte append, so the
        // buffer grows.
        HexByteBuffer buffer = new HexByteBuffer(2);
        buffer.append(new byte[]{1, 2, 3});
        buffer.insert(0, (byte) 0x0A);
        buffer.append(new HexByteBuffer(new byte[]{2, 3}));
        assertArrayEquals(new byte[]{0x0A, 1, 2, 3, 2, 3}, buffer.getBytes());
        assertEquals("0A0102030203", buffer.toString());
        // {3, 2} first occurs at index 3 of 0A 01 02 03 02 03. Searching {2, 3} from index 3 skips
        // the match at 2 and finds the one at 4.
        assertEquals(3, buffer.find(new byte[]{3, 2}, 0));
        assertEquals(4, buffer.find(new byte[]{2, 3}, 3));
        assertEquals(-1, buffer.find(new byte[]{3, 4}, 0));

        // clear(1, 2) removes the two bytes at 1 and 2, and the bytes after them close the gap,
        // giving 0A 03 02 03.
        buffer.clear(1, 2);
        assertArrayEquals(new byte[]{0x0A, 3, 2, 3}, buffer.getBytes());
        // copy overwrites in place without changing the length: indexes 2 and 3 become FF and EE.
        buffer.copy(2, new byte[]{(byte) 0xFF, (byte) 0xEE});
        assertEquals("0A03FFEE", buffer.toString());
        assertEquals((byte) 0xEE, buffer.getByteAt(3));
        assertThrows(IndexOutOfBoundsException.class, () -> buffer.getByteAt(4));
        // With four bytes, index 4 is out of range, as are an insert at 5, a two-byte copy from 3
        // and a three-byte clear from 2.
        assertThrows(IndexOutOfBoundsException.class, () -> buffer.insert(5, (byte) 0));
        assertThrows(IndexOutOfBoundsException.class, () -> buffer.copy(3, new byte[]{1, 2}));
        assertThrows(IndexOutOfBoundsException.class, () -> buffer.clear(2, 3));
        // Each byte prints as two uppercase hex digits, and negative bytes print as unsigned
        // values, so (byte) 0x80 gives 80.
        assertEquals("00FF7F80", HexString.parseStringHex(new byte[]{0, (byte) 0xFF, 0x7F, (byte) 0x80}));
    }

    @Test
    public void languageFollowsTheLocaleWithEnglishAsDefault() {
        // The default locale is shared by the whole JVM, so it is put back in finally for later
        // tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            assertEquals("zh_CN", LanguageUtils.getCurrentLanguage());
            // France and the UK both give en_US; of these locales, only China maps to zh_CN.
            Locale.setDefault(Locale.FRANCE);
            assertEquals("en_US", LanguageUtils.getCurrentLanguage());
            Locale.setDefault(Locale.UK);
            assertEquals("en_US", LanguageUtils.getCurrentLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void logsObeyTheSwitchAndTrafficReachesTheListener() {
        List<String> traffic = new ArrayList<>();
        // LogUtil.init() hands back one shared logger, since settings made through separate calls
        // persist; the listener is cleared in finally so later tests do not feed this list.
        LogUtil.init().setOnLogChangeListener(traffic::add);
        try {
            LogUtil.init().setOpenLog(false);
            LogUtil.e("utilTest", "hidden");
            // With logging off, the tagged error is not logged, yet the numbered call still
            // reaches the listener: 1 is recorded as receive and 0 as send.
            LogUtil.e(1, "AB");
            LogUtil.init().setOpenLog(true);
            LogUtil.i("utilTest", "shown");
            LogUtil.e(0, "CD");
        } finally {
            LogUtil.init().setOnLogChangeListener(null);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("utilTest");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals(List.of("receive: AB\n\n", "send: CD\n\n"), traffic);
    }

    @Test
    public void bluetoothCheckAndEnableRequest() {
        Activity activity = open(Activity.class);
        assertTrue(BluetoothUtil.isBluetoothEnable());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(BluetoothUtil.isBluetoothEnable());

        // With BLUETOOTH_CONNECT denied, no enable request is started.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothUtil.openBluetoothActivity(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothUtil.openBluetoothActivity(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(BluetoothUtil.MSG_LISTEN_REQUEST_ENABLE, request.requestCode);
    }
}
