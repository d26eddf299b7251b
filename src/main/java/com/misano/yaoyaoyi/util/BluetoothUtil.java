/*
 * Checks whether the default Bluetooth adapter is on and asks the system to turn it on. The result
 * of the enable screen comes back to the calling activity under MSG_LISTEN_REQUEST_ENABLE.
 */
package com.misano.yaoyaoyi.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class BluetoothUtil {

    private static final String TAG = "zhangBluetoothUtil";

    public static boolean isBluetoothEnable() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @SuppressLint("MissingPermission")
    public static void openBluetoothActivity(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // From Android 12 the enable request needs the BLUETOOTH_CONNECT runtime permission;
        // without it only an error is logged and no screen is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e(TAG, "not Manifest.permission.BLUETOOTH_CONNECT!");
        } else {
            activity.startActivityForResult(enableBtIntent, BluetoothUtil.MSG_LISTEN_REQUEST_ENABLE);
        }
    }

    public static final int MSG_LISTEN_REQUEST_ENABLE = 2023;

}
