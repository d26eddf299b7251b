/*
 * Persists the list of devices that completed setup as two parallel strings through ShareParam.
 * Addresses are joined by '+' and names by '$', and the nth name belongs to the nth address.
 * Saving appends a new pair; deleting rebuilds both strings without that pair.
 */
package com.misano.yaoyaoyi.bleutils;

import android.content.Context;

import com.misano.yaoyaoyi.util.LogUtil;
import com.misano.yaoyaoyi.util.ShareParam;

public class BleShareParam {
    public static String strAddressKey = "bleDevAddress";
    public static String strNameKey = "bleDevName";

    public static void saveDeviceAddress(Context context, String strDevAddress, String strDevName){

        // A device with an empty address or empty name is never stored, which keeps both lists the
        // same length; a null name would throw here.
        if (strDevAddress.equals("") || strDevName.equals("")){
            return;
        }

        boolean isHave = false;
        String ShareParamDevAddress = ShareParam.getStringParam(context, strAddressKey);
        String ShareParamDevName = ShareParam.getStringParam(context,strNameKey);


        LogUtil.e("TAG","保存前的数据 strDevAddress =" + ShareParamDevAddress);
        LogUtil.e("TAG","保存前的数据 strDevName = " + ShareParamDevName);
        // The first entry ever stores the pair as is. Otherwise the address is appended only when
        // absent, e.g. stored "A" with name "N1" plus ("B","N2") gives "A+B" and "N1$N2". A known
        // address leaves both strings untouched, so a changed name is not recorded.
        if (!ShareParamDevAddress.equals("")){
            String[] addressTemp = ShareParamDevAddress.split("\\+");
            for (String address :addressTemp){
                if (strDevAddress.equals(address)){
                    isHave = true;
                    break;
                }
            }

            if (!isHave){
                String tempStrAddress = ShareParamDevAddress + "+" + strDevAddress;
                String tempStrName = ShareParamDevName + "$" + strDevName;
                ShareParam.putStringParam(context, strAddressKey, tempStrAddress);
                ShareParam.putStringParam(context,strNameKey,tempStrName);
            }
        }else{
            ShareParam.putStringParam(context, strAddressKey, strDevAddress);
            ShareParam.putStringParam(context,strNameKey,strDevName);
        }

        LogUtil.e("TAG","保存后的数据 strDevAddress =" + ShareParam.getStringParam(context, strAddressKey));
        LogUtil.e("TAG","保存后的数据 strDevName = " + ShareParam.getStringParam(context,strNameKey));


    }

    public static void deleteDeviceAddress(Context context,String DelDevAddress){
        String ShareParamDevAddress = ShareParam.getStringParam(context, strAddressKey);
        String ShareParamDevName = ShareParam.getStringParam(context,strNameKey);
        LogUtil.e("TAG","保存前的数据 strDevAddress =" + ShareParamDevAddress);
        LogUtil.e("TAG","保存前的数据 strDevName = " + ShareParamDevName);

        // Nothing changes when the address to delete or the stored list is empty.
        if (!DelDevAddress.equals("") && !ShareParamDevAddress.equals("")){
            String[] addressTemps = ShareParamDevAddress.split("\\+");
            String[] nameTemps = ShareParamDevName.split("\\$");

            // position keeps the index of the matching address, so the name at the same index can
            // be left out. Addresses are rejoined with '+' and no leading separator.
            int position = -1;
            String newAddress = "";
            for (int i=0; i<addressTemps.length; i++){
                if (!DelDevAddress.equals(addressTemps[i])){
                    if (newAddress.equals("")){
                        newAddress = newAddress + addressTemps[i];
                    }else{
                        newAddress = newAddress + "+" + addressTemps[i] ;
                    }
                }else if (DelDevAddress.equals(addressTemps[i])){
                    position = i;
                }
            }

            String newName = "";
            // Walks the address count over nameTemps, relying on both lists being parallel; e.g.
            // deleting "B" from "A+B+C" and "N1$N2$N3" yields "A+C" and "N1$N3".
            for (int i=0; i<addressTemps.length; i++){
                if (!(i == position)){
                    if (newName.equals("")){
                        newName = newName + nameTemps[i];
                    }else{
                        newName = newName + "$" + nameTemps[i];
                    }
                }
            }
            ShareParam.putStringParam(context, strAddressKey, newAddress);
            ShareParam.putStringParam(context,strNameKey,newName);
        }

        LogUtil.e("TAG","保存后的数据 strDevAddress =" + ShareParam.getStringParam(context, strAddressKey));
        LogUtil.e("TAG","保存后的数据 strDevName = " + ShareParam.getStringParam(context,strNameKey));

    }

}
