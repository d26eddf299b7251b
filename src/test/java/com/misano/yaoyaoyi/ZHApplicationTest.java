/*
 * Robolectric tests of ZHApplication's BLE handling against DeviceStandIn. The first test connects
 * by address and name, then checks the broadcasts, the saved name+address entry, the status read
 * into readByte, one written command and a disconnect. The second test reconnects from a saved
 * "$"-separated list, and checks that a served device is not connected twice, that all links can
 * be closed, that a dropped link is closed, and that one saved entry can be deleted.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.misano.yaoyaoyi.stubs.DeviceStandIn;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ZHApplicationTest extends PhoneTest {
    /**
     * Set as strDeviceType, this is the preference key under which the application saves its
     * devices.
     */
    private static final String KEY = "zhDevices";
    private static final byte[] COMMAND = {(byte) 0xDD, 0x0A, 0x02, 0x07, 0x00, 0x13, (byte) 0xEE};

    /**
     * All broadcasts sent so far, in order; the tests pick them out by index.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    // J12
    @Test
    public void connectDeviceDiscoversSavesReadsAndSendsCommands() {
        ZHApplication zh = ZHApplication.getInstance();
        zh.strDeviceType = KEY;

        zh.connectDevice(ADDRESS, DeviceStandIn.NAME);
        idle(0);

        assertTrue(device.isConnected());
        // Broadcast 0 carries msgType 1 and the address, and connecting also saves the device as
        // name+address.
        Intent discovered = broadcasts().get(0);
        assertEquals(1, discovered.getIntExtra("msgType", -1));
        assertEquals(ADDRESS, discovered.getStringExtra("address"));
        assertEquals(DeviceStandIn.NAME + "+" + ADDRESS, ShareParam.getStringParam(app, KEY));
        // readByte holds the first 16 bytes of the device's status once the connection has been
        // set up.
        assertArrayEquals(Arrays.copyOf(device.status, 16), zh.readByte);
        assertEquals(1, broadcasts().get(1).getIntExtra("readData", -1));
        assertTrue(zh.deviceState(ADDRESS));
        assertEquals(1, zh.getDeviceOnlineNum());

        zh.sendCommand(COMMAND);
        idle(0);
        // The frame reaches the device unchanged.
        assertArrayEquals(COMMAND, device.frames.get(0));
        assertEquals("a write is followed by a read of the new status", 1, zh.readByte[4]);

        zh.disConnectBLE(ADDRESS);
        idle(0);
        assertFalse(device.isConnected());
        assertFalse(zh.deviceState(ADDRESS));
        assertEquals(0, zh.getDeviceOnlineNum());
        // The disconnect appears as broadcast 3, with msgType 2 and the address.
        assertEquals(2, broadcasts().get(3).getIntExtra("msgType", -1));
        assertEquals(ADDRESS, broadcasts().get(3).getStringExtra("address"));
    }

    @Test
    public void savedListReconnectsAndEntriesCanBeDeleted() {
        ZHApplication zh = ZHApplication.getInstance();
        zh.strDeviceType = KEY;
        // Entries are separated by $ and each is name+address; only the second address is in
        // range.
        ShareParam.putStringParam(app, KEY, "First+A4:00:00:00:00:01$" + DeviceStandIn.NAME + "+" + ADDRESS);

        // An address not in the saved list connects nothing.
        zh.connectDevice2("C8:00:00:00:00:09");
        assertEquals(0, zh.getDeviceOnlineNum());
        zh.connectDevice2(ADDRESS);
        idle(0);
        assertTrue(device.isConnected());

        // The device is already served, so the online count stays at 1.
        zh.connectDevice3(ADDRESS);
        assertEquals("a device already served is not connected again", 1, zh.getDeviceOnlineNum());

        zh.disConnectAllDecvice();
        idle(0);
        assertFalse(device.isConnected());
        assertEquals(0, zh.getDeviceOnlineNum());
        zh.connectDevice3(ADDRESS);
        idle(0);
        assertTrue(device.isConnected());
        device.drop();
        idle(0);
        assertEquals(0, zh.getDeviceOnlineNum());
        List<BluetoothGatt> gatts = shadowOf(device.device).getBluetoothGatts();
        // After the drop, the newest GATT made for the device is closed and the online count is
        // back to 0.
        assertTrue("a dropped link is closed", shadowOf(gatts.get(gatts.size() - 1)).isClosed());

        zh.deleteDeviceAddress("A4:00:00:00:00:01", KEY);
        // Deleting the first address removes its entry and the $ separator, leaving only the other
        // entry.
        assertEquals(DeviceStandIn.NAME + "+" + ADDRESS, ShareParam.getStringParam(app, KEY));
    }
}
