/*
 * Keeps one process-wide BLE manager that connects to GATT devices, stores their writable
 * characteristic and sends commands to them. Connections go through slots in myBGBackList, each
 * pairing a fixed GattCallback with the address it serves; connectDevice claims a free slot, opens
 * the GATT link with that slot's callback and records a MyConnectDevice entry. The callback chain
 * runs connect, service discovery, binding the write characteristic, a broadcast, saving the
 * address, then a read whose 16-byte result is copied into readByte and announced. Disconnects
 * free the slot, drop the entry and broadcast msgType 2. Known devices are persisted through
 * ShareParam under strDeviceType as "name+address" entries joined by "$".
 */
package com.misano.yaoyaoyi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.misano.yaoyaoyi.application.ZhangApplication;
import com.misano.yaoyaoyi.bleutils.BleGattCallback;
import com.misano.yaoyaoyi.util.ShareParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZHApplication extends ZhangApplication {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static ZHApplication instance;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;

    private TimerTask mTask;
    private Timer mTimer = new Timer();

    /**
     * One entry per address with an open GATT; an entry counts as connected only after
     * discoverCharacter has bound its write characteristic.
     */
    private List<MyConnectDevice> myConnectDeviceList;
    /**
     * Slots that pair a GattCallback with the address and name now using it; an empty address
     * marks a free slot.
     */
    private List<MyBGBack> myBGBackList;
    /**
     * Latest 16-byte reply from the read characteristic; initData2 sets its starting contents and
     * bleReadData overwrites it.
     */
    public byte[] readByte = new byte[16];

    /**
     * ShareParam key for the saved device list; while it is empty, saving and the
     * connectDevice2/connectDevice3 lookups all return at once.
     */
    public String strDeviceType = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        myConnectDeviceList = new ArrayList<MyConnectDevice>();
        initData();
        initData2();
    }

    public static ZHApplication getInstance() {
        return instance;
    }

    private void initData() {
        myBGBackList = new ArrayList<MyBGBack>();

        // Only one slot is created, bound to mGattCallback1, which is why the callback passes the
        // fixed id 1. The field initializer has already run by the time onCreate calls this.
        MyBGBack mg = new MyBGBack();
        mg.setAddress("");
        mg.setDevName("");
        mg.setBGattCallback(mGattCallback1);
        myBGBackList.add(mg);

    }

    private void initData2() {
        readByte[0] = (byte) 0xFF;
        readByte[1] = (byte) 0x32;
        readByte[2] = (byte) 0x32;
        readByte[3] = (byte) 0x64;
        readByte[4] = (byte) 0x00;
        readByte[5] = (byte) 0x00;
        readByte[6] = (byte) 0xFF;
        readByte[7] = (byte) 0xFF;
        readByte[8] = (byte) 0xFF;
        readByte[9] = (byte) 0x00;
        readByte[10] = (byte) 0x00;
        readByte[11] = (byte) 0x00;

        readByte[12] = (byte) 0x00;
        readByte[13] = (byte) 0x00;
        readByte[14] = (byte) 0x00;
        readByte[15] = (byte) 0x00;
    }

    private void checkSPer() {
        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Returns -1 for an empty address, a null device or no free slot, -2 when more than 10 entries
     * exist, and 0 once the connection attempt has started.
     */
    public int connectDevice(String address, String devName) {
        if (address.equals("")) {
            return -1;
        }
        int iSize = myConnectDeviceList.size();
        if (iSize > 10) {
            return -2;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return -1;
        }

        BluetoothGattCallback mGattCallback = null;
        int iSize2 = myBGBackList.size();

        Log.e("ctl", "连接设备111。。。。。+" + address);
        Log.e("ctl", "连接设备111。。。。。iSize2= " + iSize2);

        // Any slot already holding this address is freed first, so reconnecting the same device
        // reuses a slot instead of failing for lack of one.
        for (int i = 0; i < iSize2; i++) {
            if (address.equals(myBGBackList.get(i).getAddress())) {
                myBGBackList.get(i).setAddress("");
                myBGBackList.get(i).setDevName("");
            }
        }

        Log.e("ctl", "连接设备222。。。。。+" + address);

        // Claims the first free slot. With the single slot, connecting B while A holds it leaves
        // mGattCallback null and returns -1.
        for (int i = 0; i < iSize2; i++) {
            String strAddress2 = myBGBackList.get(i).getAddress();
            Log.e("ctl", "连接设备333。。。。。strAddress2+ " + strAddress2);
            if (!strAddress2.equals("")) {
                continue;
            }
            mGattCallback = myBGBackList.get(i).getBGattCallback();
            myBGBackList.get(i).setAddress(address);
            myBGBackList.get(i).setDevName(devName);
            Log.e("ctl", "连接设备333。。。。。+" + address);
            break;
        }
        if (mGattCallback == null) {
            return -1;
        }
        BluetoothGatt bleGatt;
        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        // With autoConnect false this is a direct connection attempt; its state changes arrive on
        // the claimed slot's callback.
        bleGatt = device.connectGatt(this, false, mGattCallback);

        Log.e("ctl", "连接设备444。。。。。+" + address);

        // Closes and removes an older entry for the same address so the list keeps at most one
        // GATT per address; iSize is read before the add, and the loop breaks right after removal.
        for (int i = 0; i < iSize; i++) {
            if (address.equals(myConnectDeviceList.get(i).getAddress())) {
                if (myConnectDeviceList.get(i).getBleGatt() != null) {
                    myConnectDeviceList.get(i).getBleGatt().close();
                }
                myConnectDeviceList.remove(i);
                Log.e("ctl", "连接设备。myConnectDeviceList。remove。。。。+ " + i);
                break;
            }
        }

        // New entries start unconnected with no characteristic, so sendCommand skips them until
        // discovery binds the write characteristic.
        MyConnectDevice myDevice = new MyConnectDevice();
        myDevice.setAddress(address);
        myDevice.setDeviceCennent(false);
        myDevice.setBleGatt(bleGatt);
        myDevice.setBGCharacteristic(null);
        myConnectDeviceList.add(myDevice);
        Log.e("ctl", "连接设备555。。。。。+" + address);

        return 0;
    }

    /**
     * Looks the address up in the saved list for the current device type and connects with the
     * stored name; each saved entry must contain a "+" so that arr2[1] exists.
     */
    public void connectDevice2(String address) {
        if (strDeviceType.equals("")) {
            return;
        }
        String strBackData = ShareParam.getStringParam(this, strDeviceType);
        if (strBackData.equals("")) {
            return;
        }

        String[] arr1 = strBackData.split("\\$");
        for (String str : arr1) {
            String[] arr2 = str.split("\\+");
            String strName = arr2[0];
            String strAddress = arr2[1];

            if (address.equals(strAddress)) {
                connectDevice(strAddress, strName);
                break;
            }
        }
    }

    /**
     * Same lookup as connectDevice2, but skips connecting when a slot already holds the address,
     * so a live or pending link is not restarted.
     */
    public void connectDevice3(String address) {
        if (strDeviceType.equals("")) {
            return;
        }
        String strBackData = ShareParam.getStringParam(this, strDeviceType);
        if (strBackData.equals("")) {
            return;
        }

        String[] arr1 = strBackData.split("\\$");
        for (String str : arr1) {
            String[] arr2 = str.split("\\+");
            String strName = arr2[0];
            String strAddress = arr2[1];

            if (address.equals(strAddress)) {
                int iSize = myBGBackList.size();
                Log.e("ctl", "连接设备 iSize2= " + iSize);
                boolean isHave = false;
                for (int i = 0; i < iSize; i++) {
                    if (address.equals(myBGBackList.get(i).getAddress())) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    connectDevice(strAddress, strName);
                }
                break;
            }
        }
    }

    private BluetoothGattCallback mGattCallback1 = new BluetoothGattCallback() {
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Services can be used only after discovery, whose result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                /**蓝牙连接上GATT*/
                Log.e("ctl", "连接上GATT");
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                /**蓝牙与GATT断开**/
                Log.e("ctl", "GATT断开");
                // Id 1 maps to slot index 0, the slot this callback was assigned to.
                resetDisConnectState(1);
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e("ctl", "GATTl连接中");
            } else {
                Log.e("ctl", "GATTl其他状态");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            /**蓝牙服务搜索完毕，这时才可以查看蓝牙的服务、特征值、描述等信息*/
            Log.i("TAG", "搜索到服务结束,onServicesDiscovered");
            List<BluetoothGattService> services = gatt.getServices();

            discoverCharacter(services, 1);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            Log.e("yaoyaoyi", "onCharacteristicRead7+++++++++++++++++++++++++++++++++");
            bleReadData(value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            /**当特征值改变时执行*/
            super.onCharacteristicChanged(gatt, characteristic);
            String strData = "";
            byte[] value = characteristic.getValue();

            strData = "获取蓝牙返回数据2： ";
            // Masking with 0xFF stops sign extension, so byte -1 logs as "ff" rather than
            // "ffffffff".
            for (int i = 0; i < value.length; i++) {
                strData = strData + " " + Integer.toHexString(value[i] & 0xFF);
            }
            Log.e("yaoyaoyi", strData);
            Log.e("yaoyaoyi", "-----------获取蓝牙返回数据2-----------------------");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            /**向特征值写入数据，回调函数onCharacteristicWrite()可以判断是否写入成功*/
            /**写入成功时，status==BluetoothGatt.GATT_SUCCESS*/
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("ctl", "写入成功1 = " + characteristic.getValue());
                // After a successful write a read is issued, so the device's reply comes back
                // through onCharacteristicRead.
                bleReadCharacteristic();
            }
        }
    };


    /**
     * iID is the 1-based slot number; slot iID-1 gives the address and name that the discovered
     * characteristics belong to. UUIDs are compared as strings made by UUID.toString on both
     * sides.
     */
    private void discoverCharacter(List<BluetoothGattService> gattServices, int iID) {
        if (gattServices == null) return;
        String uuid = null;
        for (BluetoothGattService gattService : gattServices) {
            //获取特征值列表。
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();

            String serviceUuid = gattService.getUuid().toString();
            Iterator<BluetoothGattCharacteristic> iterator = characteristics.iterator();
            while (iterator.hasNext()) {
                BluetoothGattCharacteristic characteristic = iterator.next();
                uuid = characteristic.getUuid().toString();
                Log.e("yaoyaoyi", "读/写特征值 uuid = " + uuid);

                if (BleGattCallback.UUID_CHARACTERISTIC_WRITE.toString().equals(uuid)) {
                    Log.e("ctl", "写特征值 uuid = " + uuid);
                    Log.e("ctl", "保存写入特征。。。。。。+");
                    int index = iID - 1;
                    String address = myBGBackList.get(index).getAddress();
                    String devName = myBGBackList.get(index).getDevName();

                    // msgType 1 tells receivers that the device at this address now has a writable
                    // characteristic.
                    Intent intent = new Intent("com.misano.yaoyaoyi");
                    intent.putExtra("msgType", 1);
                    intent.putExtra("address", address);
                    sendBroadcast(intent);
                    Log.e("yaoyaoyi", "读特征值-------------------------- uuid2 = " + serviceUuid);

                    int iSize = myConnectDeviceList.size();
                    // Binds the characteristic to the entry with the slot's address, marks it
                    // connected and turns on local notifications for it.
                    for (int i = 0; i < iSize; i++) {
                        String strAddress = myConnectDeviceList.get(i).getAddress();
                        if (address.equals(strAddress)) {
                            myConnectDeviceList.get(i).setBGCharacteristic(characteristic);
                            myConnectDeviceList.get(i).setDeviceCennent(true);
                            BluetoothGatt bleGatt;
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                            Log.e("yaoyaoyi", "读特征值-setCharacteristicNotification = " + serviceUuid);
                            bleGatt = myConnectDeviceList.get(i).getBleGatt();
                            bleGatt.setCharacteristicNotification(characteristic, true);
                            break;
                        }
                    }
                    Log.e("yaoyaoyi", "bleReadCharacteristic 1111111 ");

                    // The address is saved only once the write characteristic has been found, so
                    // devices lacking it are never remembered.
                    saveDeviceAddress(address,devName);

                    bleReadCharacteristic();
                }
                if (BleGattCallback.UUID_CHARACTERISTIC_NOTIFY.toString().equals(uuid)) {
                    Log.e("yaoyaoyi", "读特征值-------------------------- uuid = Config.BLE_UUID_RED.equals === " + uuid);
                    BluetoothGatt bleGatt;
                    // Notifications for the notify characteristic are enabled on the GATT of the
                    // first list entry, whichever slot discovered it.
                    bleGatt = myConnectDeviceList.get(0).getBleGatt();
                    bleGatt.setCharacteristicNotification(characteristic, true);
                }
            }
        }
    }

    /**
     * Appends "name+address" unless the address is already stored. With stored "A+11", saving
     * ("22", "B") gives "A+11$B+22"; saving ("11", "A") changes nothing.
     */
    private void saveDeviceAddress(String strAddress, String devName) {
        if (strDeviceType.equals("")) {
            return;
        }

        //保存数据
        String strBackData = ShareParam.getStringParam(this, strDeviceType);
        Log.e("TAG", "保存前的数据---------------" + strBackData);
        if (strBackData.equals("")) {
            strBackData = devName + "+" + strAddress;
            ShareParam.putStringParam(this, strDeviceType, strBackData);
            return;
        } else {
            String[] arr = strBackData.split("\\$");
            boolean isUpdate = false;
            for (String str : arr) {
                String[] arr2 = str.split("\\+");
                String strAddress2 = arr2[1];
                if (strAddress.equals(strAddress2)) {
                    isUpdate = true;
                    break;
                }
            }
            if (!isUpdate) {
                strBackData = strBackData + "$" + devName + "+" + strAddress;
                ShareParam.putStringParam(this, strDeviceType, strBackData);
            }
        }
    }

    /**
     * Rebuilds the list without the given address or empty addresses and writes it back, even when
     * nothing is left. "A+11$B+22" with address "11" becomes "B+22".
     */
    public void deleteDeviceAddress(String strAddress, String strKey) {
        //保存数据
        String strBackData = ShareParam.getStringParam(this, strKey);
        Log.e("TAG", "保存前的数据---------------" + strBackData);
        if (!strBackData.equals("")) {

            String[] arr1 = strBackData.split("\\$");
            String newStrBackDeviceAddress = "";
            for (String str : arr1) {
                String[] arr2 = str.split("\\+");
                String strName = arr2[0];
                String strAddress2 = arr2[1];
                if (strAddress.equals(strAddress2)) {
                    continue;
                }
                if (strAddress2.equals("")) {
                    continue;
                }
                if (!newStrBackDeviceAddress.equals("")) {
                    newStrBackDeviceAddress = newStrBackDeviceAddress + "$";
                }
                newStrBackDeviceAddress = newStrBackDeviceAddress + strName + "+" + strAddress2;
            }
            ShareParam.putStringParam(this, strKey, newStrBackDeviceAddress);
        }
    }

    /**
     * Synchronized so commands from different threads do not interleave their setValue and write
     * on a shared characteristic. The catch sits outside the loop, so an exception leaves every
     * later device unwritten.
     */
    public synchronized void sendCommand(byte[] command) {
        Log.e("yaoyaoyi", "发送数据command.length " + command.length);

        String strData = "发送数据 ";
        for (int i = 0; i < command.length; i++) {
            strData = strData + " " + Integer.toHexString(command[i] & 0xFF);
        }
        Log.e("yaoyaoyi", strData);

        try {
            int iSize = myConnectDeviceList.size();
            for (int i = 0; i < iSize; i++) {
                if (myConnectDeviceList.get(i).getDeviceCennent()) {
                    BluetoothGatt mBluetoothGatt = myConnectDeviceList.get(i).getBleGatt();
                    BluetoothGattCharacteristic mBluetoothGattCharacteristic = myConnectDeviceList.get(i).getBGCharacteristic();
                    if (mBluetoothGatt == null) {
                        continue;
                    }

                    if (mBluetoothGattCharacteristic == null) {
                        continue;
                    }
                    // The value is staged on the characteristic first; writeCharacteristic sends
                    // it and the result comes back in onCharacteristicWrite.
                    mBluetoothGattCharacteristic.setValue(command);

                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                    mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
                }
            }
        } catch (Exception e) {
            Log.e("yaoyaoyi", "发送异常" + e.toString());
        }
    }

    /**
     * Disconnects and closes the GATT for the address, removes its entry and broadcasts msgType 2
     * only when an entry was found; the slot is freed in any case.
     */
    public void disConnectBLE(String strAddress) {


        Log.e("yaoyaoyi", "断开BLE设备");
        stopTimer();


        BluetoothGatt mBluetoothGatt;
        int iSize = myConnectDeviceList.size();
        for (int i = 0; i < iSize; i++) {

            String address2 = myConnectDeviceList.get(i).getAddress();
            if (!strAddress.equals(address2)) {
                continue;
            }
            mBluetoothGatt = myConnectDeviceList.get(i).getBleGatt();
            if (mBluetoothGatt != null) {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            myConnectDeviceList.remove(i);

            Intent intent = new Intent("com.misano.yaoyaoyi");
            intent.putExtra("msgType", 2);
            intent.putExtra("address", strAddress);
            sendBroadcast(intent);
            break;
        }

        int iSize2 = myBGBackList.size();
        for (int i = 0; i < iSize2; i++) {

            String address2 = myBGBackList.get(i).getAddress();
            if (strAddress.equals(address2)) {

                myBGBackList.get(i).setAddress("");
                myBGBackList.get(i).setDevName("");
            }
        }
    }

    /**
     * Closes every GATT and frees every slot without sending a disconnect broadcast.
     */
    public void disConnectAllDecvice() {
        stopTimer();
        BluetoothGatt mBluetoothGatt;
        int iSize = myConnectDeviceList.size();

        for (int i = 0; i < iSize; i++) {
            mBluetoothGatt = myConnectDeviceList.get(i).getBleGatt();
            if (mBluetoothGatt == null) {
                continue;
            }
            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        myConnectDeviceList.clear();


        int iSize2 = myBGBackList.size();
        for (int i = 0; i < iSize2; i++) {
            myBGBackList.get(i).setAddress("");
            myBGBackList.get(i).setDevName("");
        }
    }

    /**
     * True as soon as an entry exists, including one whose discovery has not finished yet.
     */
    public boolean deviceState(String address) {
        int iSize = myConnectDeviceList.size();
        for (int i = 0; i < iSize; i++) {
            String address2 = myConnectDeviceList.get(i).getAddress();
            if (address.equals(address2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every entry, pending connections included.
     */
    public int getDeviceOnlineNum() {
        return myConnectDeviceList.size();
    }

    /**
     * Recreates the Timer that stopTimer nulled, so later scheduling has a live Timer.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Called on GATT disconnect with a 1-based slot id. If slot 1 is already free, strAddress is
     * "", no entry matches because connectDevice rejects empty addresses, and the broadcast
     * carries an empty address.
     */
    public void resetDisConnectState(int iID) {

        int index = iID - 1;
        String strAddress = myBGBackList.get(index).getAddress();

        myBGBackList.get(index).setAddress("");
        myBGBackList.get(index).setDevName("");

        int iSize = myConnectDeviceList.size();
        for (int i = 0; i < iSize; i++) {

            String address2 = myConnectDeviceList.get(i).getAddress();

            if (strAddress.equals(address2)) {
                if (myConnectDeviceList.get(i).getBleGatt() != null) {
                    myConnectDeviceList.get(i).getBleGatt().close();
                }
                myConnectDeviceList.remove(i);
                break;
            }
        }
        Intent intent = new Intent("com.misano.yaoyaoyi");
        intent.putExtra("msgType", 2);
        intent.putExtra("address", strAddress);
        sendBroadcast(intent);
    }

    /**
     * Always reads through the first list entry. It needs a non-empty list and UUID_SERVICE on
     * that GATT, since otherwise the get or getCharacteristic call throws.
     */
    public void bleReadCharacteristic() {
        Log.e("yaoyaoyi", "bleReadCharacteristic 111111");
        BluetoothGatt gatt = myConnectDeviceList.get(0).getBleGatt();
        BluetoothGattService service = gatt.getService(BleGattCallback.UUID_SERVICE);
        Log.e("yaoyaoyi", "bleReadCharacteristic 2222");
        BluetoothGattCharacteristic readCharact = service.getCharacteristic(BleGattCallback.UUID_CHARACTERISTIC_READ);
        Log.e("yaoyaoyi", "bleReadCharacteristic 33333");
        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        Log.e("yaoyaoyi", "gatt.readCharacteristic(readCharact) 222222");
        gatt.readCharacteristic(readCharact);
    }

    /**
     * Replies shorter than 16 bytes are dropped; longer ones have only their first 16 bytes
     * copied.
     */
    private void bleReadData(byte[] value) {
        String strData = "";

        if (value.length < 16) {
            Log.e("yaoyaoyi", "value.length < 16");
            return;
        }

        strData = "获取蓝牙返回数据1： ";
        for (int i = 0; i < value.length; i++) {
            strData = strData + " " + Integer.toHexString(value[i] & 0xFF);
        }
        Log.e("yaoyaoyi", strData);

        // readByte is updated and readData broadcast only when exactly one device entry exists, so
        // a reply's source is never ambiguous.
        if (myConnectDeviceList.size() == 1) {
            for (int i = 0; i < 16; i++) {
                readByte[i] = value[i];
            }
            Intent intent = new Intent("com.misano.yaoyaoyi");
            intent.putExtra("readData", 1);
            sendBroadcast(intent);
        }

    }


}
