/*
 * Shows SearchDeviceActivity's own device list: name, address, and connected or not connected.
 */
package com.misano.yaoyaoyi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Wraps the caller's list as given, so the rows follow that list whenever the caller changes it
 * and then notifies the adapter.
 */
public class BleDeviceAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyDevice> myDeviceList;

    public BleDeviceAdapter(Context context, List<MyDevice> myDeviceList) {
        this.context = context;
        this.myDeviceList = myDeviceList;
    }

    @Override
    public int getCount() {
        return myDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return myDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, since a MyDevice carries no other numeric key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the ListView hands over no recycled view; otherwise the
        // recycled view is reused. Passing false for attachToRoot leaves the adding of the row to
        // the ListView itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        }
        MyDevice myDevice = myDeviceList.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(myDevice.getName());
        ((TextView) convertView.findViewById(R.id.title)).setText(myDevice.getAddress());
        ((TextView) convertView.findViewById(R.id.textViewConnected)).setText(
                myDevice.getStatus() == 1 ? R.string.connected : R.string.notconnected);
        return convertView;
    }
}
