/*
 * Front for the single BleGattCallback. Every method forwards to the static callback and does
 * nothing, or returns false, while that callback is absent. Connecting, reconnecting,
 * disconnecting, online checks and writes all act on the connection map held inside that one
 * callback.
 */
package com.misano.yaoyaoyi.bleutils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BleBluetoothManager {
    public static BleGattCallback bleGattCallback;
    public static BleBluetoothManager bleBluetoothManager;

    public BleBluetoothManager(Context context){
        // The callback is static, so a second constructor call keeps the first callback and its
        // context.
        if (bleGattCallback == null){
            bleGattCallback = new BleGattCallback(context);
            return;
        }
    }

    public static BleBluetoothManager init(Context context){
        // Lazy singleton with no locking; repeated calls return the first instance and ignore the
        // new context.
        if (bleBluetoothManager == null)
        bleBluetoothManager = new BleBluetoothManager(context);
        return bleBluetoothManager;
    }


    public boolean checkBleBluetoothOnline(String strMac){
        boolean status = false;
        if (bleGattCallback == null){
            return status;
        }
        status = bleGattCallback.checkDevicesIsOnline(strMac);
        return status;
    }

    public void setBleConnectOrSyncCallback(BleConnectOrSyncCallback  bleConnectOrSyncCallback){
        if (bleGattCallback == null){
            return;
        }

        bleGattCallback.setBleConnectOrSyncCallback(bleConnectOrSyncCallback);

    }

    public void connectBle(BluetoothDevice bluetoothDevice){
        if (bleGattCallback == null){
            return;
        }

        bleGattCallback.connect(bluetoothDevice);

    }

    public void reConnectBle(String strAddress){
        if (bleGattCallback == null){
            return;
        }

        bleGattCallback.reconnect(strAddress);

    }

    public void disConnectBle(String strAddress){
        if (bleGattCallback == null){
            return;
        }
        bleGattCallback.disConnect(strAddress);

    }

    public boolean sendData(byte [] data){
        boolean status = false;
        if (bleGattCallback == null){
            return false;
        }
        // A null address makes the write go to the most recently connected GATT instead of one
        // looked up by address.
        status = bleGattCallback.write(null,data);
        return status;
    }

    public boolean sendData(String strMac,byte[] data){
        boolean status = false;
        if (bleGattCallback == null){
            return false;
        }
        status = bleGattCallback.write(strMac,data);
        return status;
    }
}
