/*
 * A device that ZHApplication connected: its GATT, its write characteristic once discovered, and
 * whether it is ready for commands.
 */
package com.misano.yaoyaoyi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A plain holder with no checks: any setter takes null, and each getter returns whatever was last
 * set.
 */
public class MyConnectDevice {
    private String address;
    /**
     * A new entry starts false by Java default, so it counts as not ready until
     * setDeviceCennent(true) is called.
     */
    private boolean deviceCennent;
    private BluetoothGatt bleGatt;
    /**
     * Stays null until it is set, so a new entry has nothing to write through.
     */
    private BluetoothGattCharacteristic bGCharacteristic;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getDeviceCennent() {
        return deviceCennent;
    }

    public void setDeviceCennent(boolean deviceCennent) {
        this.deviceCennent = deviceCennent;
    }

    public BluetoothGatt getBleGatt() {
        return bleGatt;
    }

    public void setBleGatt(BluetoothGatt bleGatt) {
        this.bleGatt = bleGatt;
    }

    public BluetoothGattCharacteristic getBGCharacteristic() {
        return bGCharacteristic;
    }

    public void setBGCharacteristic(BluetoothGattCharacteristic bGCharacteristic) {
        this.bGCharacteristic = bGCharacteristic;
    }
}
