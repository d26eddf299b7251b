/*
 * Gates logcat output behind one static switch and forwards send/receive traffic text to a single
 * registered listener. setOpenLog and setOnLogChangeListener are called on the instance from init,
 * but they write static state that every static logger reads.
 */
package com.misano.yaoyaoyi.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class LogUtil {
    public static final String APP_NAME = "zhang";

    public static LogUtil logUtil;

    /**
     * Starts false, so d, i and e drop everything until setOpenLog(true) is called.
     */
    private static boolean isOpenLog;

    public static OnLogChangeListener onLogChangeListener;

    public static LogUtil init() {
        if (logUtil == null) {
            logUtil = new LogUtil();
        }
        return logUtil;
    }

    public void setOpenLog(boolean isOpenLog) {
        LogUtil.isOpenLog = isOpenLog;
    }

    public static void d(String tag, String msg) {
        if (isOpenLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isOpenLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isOpenLog) {
            Log.e(tag, msg);
        }
    }

    /**
     * Ignores the log switch and only reaches the listener. Type 1 labels the text as received and
     * any other value as sent, so e(1, "AB") delivers "receive: AB" followed by two newlines.
     */
    public static void e(int type, String msg) {
        //1:receive 0:send
        String ty = type == 1 ? "receive: " : "send: ";
        OnLogChangeListener listener = onLogChangeListener;
        if (listener != null) {
            listener.logChange(ty + msg + "\n\n");
        }
    }

    public static boolean isCanDrawOverlays(Context context) {
        boolean ok = Settings.canDrawOverlays(context);
        if (!ok) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            context.startActivity(intent);
        }
        return ok;
    }

    public void setOnLogChangeListener(OnLogChangeListener onLogChangeListener) {
        LogUtil.onLogChangeListener = onLogChangeListener;
    }

    public interface OnLogChangeListener {
        void logChange(String log);
    }
}
