/*
 * One of ZHApplication's GATT callbacks with the device it is serving; an empty address means free.
 */
package com.misano.yaoyaoyi;

import android.bluetooth.BluetoothGattCallback;

public class MyBGBack {
    private String address;
    private String devName;
    private BluetoothGattCallback bGattCallback;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public BluetoothGattCallback getBGattCallback() {
        return bGattCallback;
    }

    public void setBGattCallback(BluetoothGattCallback bGattCallback) {
        this.bGattCallback = bGattCallback;
    }
}
