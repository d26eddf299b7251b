/*
 * Keeps the running application object and the single BleBluetoothManager in static fields, both
 * set during onCreate after logging is switched on.
 */
package com.misano.yaoyaoyi.application;

import android.app.Application;

import com.misano.yaoyaoyi.bleutils.BleBluetoothManager;
import com.misano.yaoyaoyi.util.LogUtil;

public class ZhangApplication extends Application {

    //这里是可以将这个类当成一个单例对象来进行处理

    public static ZhangApplication getInstance(){
        // Null until onCreate has run.
        return zhangApplication;
    }

    private static final String TAG = "zhangZhangApplication";

    public static ZhangApplication zhangApplication;

    public static BleBluetoothManager bleBluetoothManager;

    @Override
    public void onCreate() {
        super.onCreate();
        zhangApplication = this;
        LogUtil.init().setOpenLog(true);
        LogUtil.e("zhang", "初始化蓝牙管理器");
        // init builds at most one manager, so this field and the manager's own static field point
        // to the same object.
        bleBluetoothManager = BleBluetoothManager.init(getApplicationContext());
    }
}
