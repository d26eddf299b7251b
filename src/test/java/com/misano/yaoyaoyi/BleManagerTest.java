/*
 * Drives the application-wide BleBluetoothManager end to end. Connecting yields a status event and
 * a data event through the callback, writes reach the device and the log, and disconnecting or
 * reconnecting by address changes the link. Writes go to the addressed device or the
 * last-connected one, and BleShareParam keeps addresses and names as parallel stored lists. The
 * manager is a static shared by every test, so manager() installs a callback that feeds this
 * test's heard list before each use.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.misano.yaoyaoyi.application.ZhangApplication;
import com.misano.yaoyaoyi.bleutils.BleBluetoothManager;
import com.misano.yaoyaoyi.bleutils.BleConnectOrSyncCallback;
import com.misano.yaoyaoyi.bleutils.BleShareParam;
import com.misano.yaoyaoyi.stubs.DeviceStandIn;
import com.misano.yaoyaoyi.util.LogUtil;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BleManagerTest extends PhoneTest {
    private static final String OTHER = "C8:47:8C:0A:0B:0C";
    /**
     * A frame in the layout MainScreenTest.frame builds, for code 0x0B and sequence 0; its
     * checksum byte is 0x0A + 0x02 + 0x0B + 0x00 = 0x17.
     */
    private static final byte[] FRAME = {(byte) 0xDD, 0x0A, 0x02, 0x0B, 0x00, 0x17, (byte) 0xEE};

    /**
     * Callback events in arrival order: "status address" for link changes and "data length byte5"
     * for data from a device.
     */
    private final List<String> heard = new ArrayList<>();

    private BleBluetoothManager manager() {
        BleBluetoothManager manager = ZhangApplication.bleBluetoothManager;
        manager.setBleConnectOrSyncCallback(new BleConnectOrSyncCallback() {
            @Override
            public void connectOrSyncStatus(int status, BluetoothGatt gatt) {
                heard.add(status + " " + gatt.getDevice().getAddress());
            }

            @Override
            public void syncFromDeviceData(byte[] data, BluetoothGatt gatt) {
                heard.add("data " + data.length + " " + data[5]);
            }
        });
        return manager;
    }

    // J11
    @Test
    public void managerConnectsNotifiesWritesAndDisconnects() {
        BleBluetoothManager manager = manager();
        List<String> sent = new ArrayList<>();
        LogUtil.init().setOnLogChangeListener(sent::add);

        manager.connectBle(device.device);
        // The manager counts the device online as soon as connectBle returns, yet the callback
        // stays silent until the queued set-up runs.
        assertTrue(manager.checkBleBluetoothOnline(ADDRESS));
        assertTrue("connected is heard only after set-up", heard.isEmpty());
        idle(0);
        // Set-up gives one status-2 event, then an 18-byte data event whose byte 5 is 5, and it
        // stores the device's address and name.
        assertEquals(List.of("2 " + ADDRESS, "data 18 5"), heard);
        assertEquals(ADDRESS, ShareParam.getStringParam(app, BleShareParam.strAddressKey));
        assertEquals(DeviceStandIn.NAME, ShareParam.getStringParam(app, BleShareParam.strNameKey));

        // The address-free send reports true. After idling, the device holds the exact bytes, a
        // second data event arrives with byte 5 now 6, and the log gets the frame as upper-case
        // hex.
        assertTrue(manager.sendData(FRAME));
        idle(0);
        assertArrayEquals(FRAME, device.frames.get(0));
        assertEquals("data 18 6", heard.get(2));
        assertEquals("send: DD0A020B0017EE\n\n", sent.get(0));

        // Disconnecting reports status 0 last and takes the address offline; reConnectBle needs
        // only the address to bring the link back.
        manager.disConnectBle(ADDRESS);
        idle(0);
        assertFalse(device.isConnected());
        assertFalse(manager.checkBleBluetoothOnline(ADDRESS));
        assertEquals("0 " + ADDRESS, heard.get(heard.size() - 1));

        manager.reConnectBle(ADDRESS);
        idle(0);
        assertTrue(device.isConnected());
        // Drops the log listener so later logging no longer appends to this test's list.
        LogUtil.init().setOnLogChangeListener(null);
    }

    @Test
    public void writesGoToTheAddressedOrTheLastConnectedDevice() {
        BleBluetoothManager manager = manager();
        DeviceStandIn other = new DeviceStandIn(OTHER);
        manager.connectBle(device.device);
        manager.connectBle(other.device);
        idle(0);

        // The addressed write reaches the first device, and the address-free one goes to OTHER,
        // the last connected, so each holds one frame. Both addresses are stored joined by '+' in
        // connect order.
        manager.sendData(ADDRESS, FRAME);
        manager.sendData(FRAME);
        assertEquals(1, device.frames.size());
        assertEquals(1, other.frames.size());
        assertEquals(ADDRESS + "+" + OTHER, ShareParam.getStringParam(app, BleShareParam.strAddressKey));

        // Losing only OTHER's link takes it offline and closes its GATT, while the first device
        // stays online.
        other.drop();
        idle(0);
        assertFalse(manager.checkBleBluetoothOnline(OTHER));
        assertTrue("a dropped link is closed", shadowOf(shadowOf(other.device).getBluetoothGatts().get(0)).isClosed());
        assertTrue(manager.checkBleBluetoothOnline(ADDRESS));
    }

    @Test
    public void savedDevicesStayParallelListsOfAddressesAndNames() {
        // The second "B" keeps B's first name and place, and an empty address is not stored, so
        // three entries remain: addresses joined by '+' and names by '$'.
        BleShareParam.saveDeviceAddress(app, "A", "N1");
        BleShareParam.saveDeviceAddress(app, "B", "N2");
        BleShareParam.saveDeviceAddress(app, "C", "N3");
        BleShareParam.saveDeviceAddress(app, "B", "renamed");
        BleShareParam.saveDeviceAddress(app, "", "N4");
        assertEquals("A+B+C", ShareParam.getStringParam(app, BleShareParam.strAddressKey));
        assertEquals("N1$N2$N3", ShareParam.getStringParam(app, BleShareParam.strNameKey));

        BleShareParam.deleteDeviceAddress(app, "D");
        assertEquals("A+B+C", ShareParam.getStringParam(app, BleShareParam.strAddressKey));
        assertEquals("an address that is not stored drops no name", "N1$N2$N3",
                ShareParam.getStringParam(app, BleShareParam.strNameKey));

        // Deleting an address removes the name at the same index, so both lists stay aligned.
        BleShareParam.deleteDeviceAddress(app, "B");
        assertEquals("A+C", ShareParam.getStringParam(app, BleShareParam.strAddressKey));
        assertEquals("N1$N3", ShareParam.getStringParam(app, BleShareParam.strNameKey));

        // Deleting the last entry leaves no trailing separator in either list.
        BleShareParam.deleteDeviceAddress(app, "C");
        assertEquals("A", ShareParam.getStringParam(app, BleShareParam.strAddressKey));
        assertEquals("N1", ShareParam.getStringParam(app, BleShareParam.strNameKey));
    }
}
