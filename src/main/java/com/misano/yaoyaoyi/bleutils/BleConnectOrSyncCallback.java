/*
 * Listener for connection progress, reported as BluetoothProfile state values, and for raw bytes
 * notified by the device.
 */
package com.misano.yaoyaoyi.bleutils;

import android.bluetooth.BluetoothGatt;

public interface BleConnectOrSyncCallback {
    void connectOrSyncStatus(int status, BluetoothGatt bluetoothGatt);
    void syncFromDeviceData(byte [] receiveBuf,BluetoothGatt bluetoothGatt);
}
