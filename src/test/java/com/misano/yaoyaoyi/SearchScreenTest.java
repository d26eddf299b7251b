/*
 * Robolectric tests of the device search screen, most of them opened the way the offline main
 * screen opens it. One test runs a scan, sees the device listed once and connects it, which closes
 * the screen. Another lists a saved device that is out of range and deletes it, clearing its saved
 * values. The rest stop and restart the scan with the search button, drop a live link while the
 * screen is open, and check how BleDeviceAdapter maps a status to its connected label.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misano.yaoyaoyi.stubs.DeviceStandIn;
import com.misano.yaoyaoyi.util.ShareParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchScreenTest extends PhoneTest {

    /** Opens the search screen the way the offline main screen does. */
    private SearchDeviceActivity searchFromMain() {
        // The main screen stays open behind the search screen; both go in the open() list, so
        // tearDown closes them.
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.btn_1).performClick();
        // The search screen is built from the intent the main screen started, so it gets whatever
        // extras the main screen passes.
        return open(SearchDeviceActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static ListView list(SearchDeviceActivity search) {
        return search.findViewById(R.id.listViewDevice);
    }

    private static String row(SearchDeviceActivity search, int position, int id) {
        ListView list = list(search);
        // A null convertView makes the adapter build a fresh row, so the text can be read without
        // the list having been laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // J8
    @Test
    public void scanListsTheDeviceOnceAndConnectingClosesTheScreen() {
        SearchDeviceActivity search = searchFromMain();
        // Right after opening, the button already offers to stop, so the scan starts with the
        // screen.
        assertEquals(search.getString(R.string.scanstop), ((TextView) search.findViewById(R.id.buttonSearch)).getText().toString());

        // Moves the main looper 3.5 s forward so the scan's posted work runs.
        idle(3500);

        // The device advertises during the whole scan yet yields a single row.
        assertEquals(1, list(search).getAdapter().getCount());
        assertEquals(DeviceStandIn.NAME, row(search, 0, R.id.name));
        assertEquals(ADDRESS, row(search, 0, R.id.title));
        assertEquals(search.getString(R.string.notconnected), row(search, 0, R.id.textViewConnected));

        shadowOf(list(search)).performItemClick(0);
        // Item 0 of the dialog opened by the row click is the connect action; the following idle
        // lets the connection callbacks run before the checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);

        assertTrue(device.isConnected());
        assertTrue(search.isFinishing());
    }

    @Test
    public void savedDeviceIsListedAndCanBeDeleted() {
        saveDevice();
        // Taking the device out of range before opening means the row can only come from the saved
        // address.
        device.leaveRange();
        SearchDeviceActivity search = searchFromMain();
        assertEquals(1, list(search).getAdapter().getCount());
        assertEquals(ADDRESS, row(search, 0, R.id.title));

        shadowOf(list(search)).performItemClick(0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(search.getString(R.string.connentdevice), dialog.getItems()[0].toString());
        // Item 1 deletes the entry; the row goes and both saved keys fall back to the empty
        // default.
        dialog.clickOnItem(1);

        assertEquals(0, list(search).getAdapter().getCount());
        assertEquals("", ShareParam.getStringParam(app, "strDevAddress"));
        assertEquals("", ShareParam.getStringParam(app, "strDevName"));
    }

    @Test
    public void searchButtonStopsAndRestartsTheScan() {
        SearchDeviceActivity search = searchFromMain();
        TextView button = search.findViewById(R.id.buttonSearch);
        button.performClick();
        assertEquals(search.getString(R.string.scandev), button.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.relativeLayouttop).getVisibility());
        // Stopping unregisters every LE scan callback from the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Two seconds with the scan stopped add no rows, even with the device in range.
        idle(2000);
        assertEquals(0, list(search).getAdapter().getCount());

        button.performClick();
        assertEquals(search.getString(R.string.scanstop), button.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.relativeLayouttop).getVisibility());
        // After a restart, 1.5 s is enough for the device to be listed again.
        idle(1500);
        assertEquals(1, list(search).getAdapter().getCount());
    }

    @Test
    public void aDroppedConnectionLeavesTheScreenOpenWithTheRowNotConnected() {
        saveDevice();
        open(MainActivity.class);
        // One second of looper time lets the main screen reconnect to the saved device before the
        // search screen opens.
        idle(1000);
        assertTrue(device.isConnected());
        SearchDeviceActivity search = open(SearchDeviceActivity.class);

        // The link drops while the search screen is showing; the screen stays open and only the
        // row's label changes.
        device.drop();
        idle(0);

        assertFalse(search.isFinishing());
        assertEquals(search.getString(R.string.notconnected), row(search, 0, R.id.textViewConnected));
        search.findViewById(R.id.back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void adapterShowsConnectedOnlyForStatusOne() {
        List<MyDevice> devices = new ArrayList<>();
        // Only status 1 should read as connected; 2 and 4 both give the not-connected label.
        int[] statuses = {1, 2, 4};
        for (int status : statuses) {
            MyDevice myDevice = new MyDevice();
            myDevice.setName(DeviceStandIn.NAME);
            myDevice.setAddress(ADDRESS);
            myDevice.setStatus(status);
            devices.add(myDevice);
        }
        BleDeviceAdapter adapter = new BleDeviceAdapter(app, devices);
        String[] expected = {app.getString(R.string.connected), app.getString(R.string.notconnected), app.getString(R.string.notconnected)};
        for (int i = 0; i < 3; i++) {
            // A fresh ListView serves as the parent because the adapter is used here without any
            // screen.
            TextView connected = adapter.getView(i, null, new ListView(app)).findViewById(R.id.textViewConnected);
            assertEquals(expected[i], connected.getText().toString());
        }
    }
}
