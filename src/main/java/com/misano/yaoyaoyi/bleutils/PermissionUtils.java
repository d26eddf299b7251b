/*
 * Wraps runtime permission checks and requests, and separately keeps a '+'-joined list of
 * permission names in ShareParam under one key. The stored list is independent of what the system
 * has granted; add, delete and check only edit or search that string.
 */
package com.misano.yaoyaoyi.bleutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misano.yaoyaoyi.util.ShareParam;

public class PermissionUtils {
    private static String strKey = "strPermissionKey"; //保存到sharePreference文件中的key
   //检查权限
    public static boolean hasPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission)==PackageManager.PERMISSION_GRANTED;
    }
   //请求权限
    public static void requestPermission(Activity context, String[] permission, int code){
            // Results come back asynchronously in the activity's onRequestPermissionsResult under
            // the given code.
            ActivityCompat.requestPermissions(context,permission,code);
    }


    //将权限定下
    public static void addPermission(Context context,String formatPermission){

        if (formatPermission.equals("")){
            return;
        }


        // Rebuilds the list without empty tokens and without any copy of the new name, then
        // appends it once, so duplicates never build up. For example, stored "X+Y" plus "X" gives
        // "+Y+X", the leading '+' coming from how items are joined.
        String string = ShareParam.getStringParam(context,strKey);
        String[] strings = string.split("\\+");
        String resultPermission = "";
        for (String permission : strings){
            if (!permission.equals(formatPermission)){
                if (permission.equals("")){
                    continue;
                }

                resultPermission = resultPermission + "+" + permission;
            }
        }

        if (!resultPermission.equals("")){
            resultPermission = resultPermission + "+" + formatPermission;
        }else{
            resultPermission = formatPermission;
        }

        ShareParam.putStringParam(context,strKey,resultPermission);

    }


    public static void deletePermission(Context context, String permission){

        if (permission.equals("")){
            return;
        }

        String string = ShareParam.getStringParam(context,strKey);
        // Every remaining item gets a '+' in front, e.g. "+Y+X" minus "Y" gives "+X"; removing the
        // last item stores an empty string.
        String[] strings = string.split("\\+");

        String resultPermission = "";
        for (String itemPermission:strings){
            if (!itemPermission.equals(permission)){
                if (itemPermission.equals("")){
                    continue;
                }
                resultPermission = resultPermission + "+" +itemPermission;
            }
        }
        ShareParam.putStringParam(context,strKey,resultPermission);
    }

    public static boolean checkPermission(Context context, String formatPermission){
        boolean isHave = false;

        if (formatPermission.equals("")){
            return isHave;
        }

        String string = ShareParam.getStringParam(context,strKey);

        if (!formatPermission.equals("")){
            // Exact token match; the empty tokens produced by a leading '+' never equal a
            // non-empty name.
            String[] strings = string.split("\\+");
            for (String itemString : strings){
                if (itemString.equals(formatPermission)){
                    isHave = true;
                    break;
                }
            }

        }

        return isHave;
    }


}
