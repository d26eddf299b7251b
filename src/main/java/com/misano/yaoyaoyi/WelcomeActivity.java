/*
 * Shows the welcome layout and then at once opens MainActivity and finishes itself. A second path
 * to the same screen uses a one-shot Timer: startT schedules a task that posts message 1 to the
 * main-thread handler, which stops the timer and opens MainActivity. The timer fields are shared
 * by startT, startTimer and stopTimer, and onDestroy cancels them. Two helpers ask for runtime
 * permissions, one for Bluetooth scan and connect and one for storage and audio.
 */
package com.misano.yaoyaoyi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    private String TAG = "yaoyaoyi";
    Timer timer = new Timer();
    TimerTask timerTask1 = null;
    private int inum = 0;

    /**
     * Built on the main thread as a field initializer, so handleMessage runs on the UI thread even
     * though the TimerTask posts from the Timer's background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stopTimer();
                gotoMainActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Navigation happens straight from onCreate, so the welcome layout shows only until
        // MainActivity starts.
        gotoMainActivity();
    }

    /**
     * Asks for both BLUETOOTH_CONNECT and BLUETOOTH_SCAN with request code 2, but only when
     * BLUETOOTH_SCAN is currently denied; any exception from the request is only logged.
     */
    public void requestPermissionBle2() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        if (hasPermission == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }


    private void startT() {
        timerTask1 = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // stopTimer sets timer to null, so a fresh Timer must exist before scheduling; a cancelled
        // Timer would throw IllegalStateException.
        startTimer();
        // The delay is 3 * 2000 = 6000 ms before message 1 reaches the handler.
        timer.schedule(timerTask1, 3 * 2000);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    // 请求访问存储权限
    private void requestPermission() {
        // Requests storage read and audio with code 1 only when read access is missing and no
        // rationale is due; every other case only logs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 主要是Build.VERSION.SDK_INT 版本大于等于23，则需要在清单文件中和代码中申请权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限
                Log.e(TAG, "READ permission IS NOT granted...");
                //如果您之前拒绝显示此权限申请，或者您的应用权限不存在需要显示的
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 开始请求权限,弹窗对话框确认是否授权权限
                    /**
                     * 参数1是Activity的实例
                     * 参数2是String数组，需要申请运行时权限
                     * 参数3是requestCode运行时权限回调的标识
                     */
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);// 第二个参数为要申请用户授权的权限
                    Log.e(TAG, "222222222222");

                } else {
                    Log.e(TAG, "11111111111111");
                }
            }
            // 有权限
            else {
                Log.e(TAG, "READ permission is granted...");

            }
        }

    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * Cancels and nulls both timer and task so a pending navigation cannot fire later and
     * startTimer builds a new Timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask1 != null) {
            timerTask1.cancel();
            timerTask1 = null;
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
}
