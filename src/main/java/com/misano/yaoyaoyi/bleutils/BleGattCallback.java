/*
 * Drives BLE GATT links to devices exposing the bbaa service, with one callback object shared by
 * every connection. connect opens a link and files its BluetoothGatt in devicesMap under the MAC
 * address. The framework then calls back through connection change, service discovery and
 * notification setup. Only after the descriptor write succeeds is the listener told
 * STATE_CONNECTED and the device saved through BleShareParam. Writes and reads pick a GATT from
 * the map, falling back to the last connected one held in bluetoothGatt. Incoming notifications
 * are handed to the listener as raw bytes.
 */
package com.misano.yaoyaoyi.bleutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.misano.yaoyaoyi.util.HexString;
import com.misano.yaoyaoyi.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleGattCallback extends BluetoothGattCallback {
    private static final String TAG = "zhang";

    /**
     * Custom 128-bit UUIDs built on the Bluetooth base UUID. The descriptor is the standard Client
     * Characteristic Configuration descriptor, used to switch notifications on.
     */
    public final static UUID UUID_SERVICE= UUID.fromString("0000bbaa-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CHARACTERISTIC_WRITE = UUID.fromString("0000bbab-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CHARACTERISTIC_READ = UUID.fromString("0000bbac-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("0000bbac-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_DESCRIPTOR= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Maps a MAC address to its open GATT. Entries are added by connect and removed on disconnect,
     * either by disConnect or by the framework callback.
     */
    private final Map<String, BluetoothGatt> devicesMap = new HashMap<String, BluetoothGatt>();

    public final static int STATE_SYNCING = 4;
    public final static int STATE_SYNCED = 5;

    private final Context context;
    /**
     * Last GATT returned by connect. It is the default target for read and write and is not
     * cleared when that link drops.
     */
    private BluetoothGatt bluetoothGatt;

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    private BleConnectOrSyncCallback bleConnectOrSyncCallback;

    public BleGattCallback(Context context) {
        this.context = context;
    }

    public void setBleConnectOrSyncCallback(BleConnectOrSyncCallback  bleConnectOrSyncCallback){
        // The listener set last is kept, so the screen that registered last hears the device.
        this.bleConnectOrSyncCallback = bleConnectOrSyncCallback;
    }


    /**
     * True when devicesMap holds a GATT for the address, which is the case from connect until a
     * disconnect removes it, so a link still being set up already counts; an empty map yields
     * false.
     */
    public boolean checkDevicesIsOnline(String strMac){
        boolean status = false;

        for (int i = 0; i < devicesMap.size(); i++) {
            BluetoothGatt bluetoothGatt;
            bluetoothGatt = devicesMap.get(strMac);
            if (bluetoothGatt != null){
                status = true;
                break;
            }
        }

        return status;
    }

    public void connect(BluetoothDevice bluetoothDevice){
        LogUtil.e(TAG,"connect devicesMap.size: "+devicesMap.size());
        // autoConnect false asks for a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices. connectGatt returns at once, and the outcome arrives later in
        // onConnectionStateChange.
        this.bluetoothGatt = bluetoothDevice.connectGatt(context,false,this, BluetoothDevice.TRANSPORT_LE);
        // A second connect to the same address replaces the earlier map entry.
        devicesMap.put(bluetoothDevice.getAddress(), bluetoothGatt);  //一个map的键对应着一个gatt
    }

    public void reconnect(String strAddress){
        BluetoothAdapter bluetoothAdapter;
        // Builds a BluetoothDevice from the saved address and goes through the normal connect
        // path; getRemoteDevice throws IllegalArgumentException for a malformed address.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null){
            BluetoothDevice bluetoothDevice;
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(strAddress);
            if (bluetoothDevice != null){
                connect(bluetoothDevice);
            }
        }
    }

    public void disConnect(String strAddress){
        BluetoothGatt bluetoothGatt = null;
        if (devicesMap.size() > 0){
            bluetoothGatt = devicesMap.get(strAddress);
        }

        if (bluetoothGatt == null){
            return;
        }
        // The GATT is closed before the listener hears about it and before its map entry is
        // removed, so the listener receives an already closed GATT.
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        if (bleConnectOrSyncCallback != null){
            bleConnectOrSyncCallback.connectOrSyncStatus(BluetoothProfile.STATE_DISCONNECTED,bluetoothGatt);
        }
        devicesMap.remove(strAddress);
    }

    /**
     * Returns null both for a null GATT and when the device lacks the bbaa service, so callers
     * need only one null check.
     */
    private BluetoothGattService getGattService(BluetoothGatt bluetoothGatt) {
        BluetoothGattService bluetoothGattService = null;
        if (bluetoothGatt != null){
            bluetoothGattService = bluetoothGatt.getService(UUID_SERVICE);
            if (bluetoothGattService == null) {
                LogUtil.e(TAG,"1没有找到服务UUID = " + UUID_SERVICE);
                return null;
            }
        }

        return bluetoothGattService;
    }

    private BluetoothGattService getGattService(BluetoothGatt bluetoothGatt,UUID uuid) {
        BluetoothGattService bluetoothGattService = null;
        if (bluetoothGatt != null){
            bluetoothGattService = bluetoothGatt.getService(uuid);
            if (bluetoothGattService == null) {
                LogUtil.e(TAG,"2没有找到服务UUID = " + uuid);
                return null;
            }
        }
        return bluetoothGattService;
    }

    public boolean read(String strAddress){
        // Target choice: a non-null address looks up devicesMap when it has entries, giving null
        // and thus false for an unknown address. A null address or an empty map keeps the last
        // connected GATT.
        BluetoothGatt bluetoothGatt = this.bluetoothGatt;
        if (strAddress != null ){
            if (devicesMap.size() > 0){
                bluetoothGatt = devicesMap.get(strAddress);
            }
        }

        BluetoothGattService bluetoothGattService = getGattService(bluetoothGatt);
        if (bluetoothGattService != null) {
            BluetoothGattCharacteristic c = bluetoothGattService.getCharacteristic(UUID_CHARACTERISTIC_READ);
            // Only queues the read; the data would arrive in onCharacteristicRead.
            return bluetoothGatt.readCharacteristic(c);
        }
        return false;
    }

    public boolean write(String strAddress, byte[] dataOut) {
        LogUtil.e(TAG,"write parseStringHex value: "+HexString.parseStringHex(dataOut));
        LogUtil.e(0, HexString.parseStringHex(dataOut));
        // Same target choice as read, e.g. write(null, data) sends to the last connected device.
        BluetoothGatt bluetoothGatt = this.bluetoothGatt;
        if (strAddress != null ){
            if (devicesMap.size() > 0){
                bluetoothGatt = devicesMap.get(strAddress);
            }
        }

        BluetoothGattService bluetoothGattService = getGattService(bluetoothGatt);
        if (bluetoothGattService != null) {
            BluetoothGattCharacteristic c = bluetoothGattService.getCharacteristic(UUID_CHARACTERISTIC_WRITE);
            c.setValue(dataOut);
            // True means the write was queued. The device's answer comes in onCharacteristicWrite,
            // and a new write issued before then may be rejected by the stack.
            return bluetoothGatt.writeCharacteristic(c);
        }
        return false;
    }

    public void setNotify(BluetoothGatt bluetoothGatt) {
        BluetoothGattService bluetoothGattService = getGattService(bluetoothGatt);
        if (bluetoothGattService != null) {
            // setCharacteristicNotification only routes notifications to this callback locally;
            // the device starts sending them after the descriptor below is written with
            // ENABLE_NOTIFICATION_VALUE.
            BluetoothGattCharacteristic c = bluetoothGattService.getCharacteristic(UUID_CHARACTERISTIC_NOTIFY);
            boolean success = bluetoothGatt.setCharacteristicNotification(c, true);
            if (success) {
                BluetoothGattDescriptor d = c.getDescriptor(UUID_DESCRIPTOR);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Completion is reported in onDescriptorWrite, which is where the link counts as
                // ready.
                bluetoothGatt.writeDescriptor(d);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        LogUtil.e(TAG,"onConnectionStateChange status: " + status + ", newState: " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTING) { //状态1 连接中
            if (bleConnectOrSyncCallback != null){
                bleConnectOrSyncCallback.connectOrSyncStatus(BluetoothProfile.STATE_CONNECTING,gatt);
            }
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {  //状态2 连接后的状态
            // A connected link is not reported yet: service discovery must finish first, and the
            // listener hears STATE_CONNECTED only from onDescriptorWrite.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {  //状态3 断开连接中
            if (bleConnectOrSyncCallback != null){
                bleConnectOrSyncCallback.connectOrSyncStatus(BluetoothProfile.STATE_DISCONNECTING,gatt);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {  //状态0 连接断开的状态
            // Drops reported by the framework remove the map entry and close the GATT too, so
            // checkDevicesIsOnline turns false for that address.
            devicesMap.remove(gatt.getDevice().getAddress());  //连接断开直接对这个连接对应的键进行移除
            gatt.close();
            if (bleConnectOrSyncCallback != null){
                bleConnectOrSyncCallback.connectOrSyncStatus(BluetoothProfile.STATE_DISCONNECTED,gatt);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        LogUtil.e(TAG,"onServicesDiscovered status: " + status);
        // On failure nothing further happens, so the link stays connected but is never reported as
        // ready.
        if (status == BluetoothGatt.GATT_SUCCESS) {   //只有成功了才对这个通道进行通知处理
            setNotify(gatt);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        LogUtil.e(TAG,"onDescriptorWrite status: " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {  //如果蓝牙发现成功就将蓝牙的地址进行保存
            if (bleConnectOrSyncCallback != null){
                // The address and name are persisted only when a listener is set, and only after
                // notifications were switched on successfully.
                bleConnectOrSyncCallback.connectOrSyncStatus(BluetoothProfile.STATE_CONNECTED,gatt);
                BleShareParam.saveDeviceAddress(context,gatt.getDevice().getAddress(),gatt.getDevice().getName());
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        LogUtil.e(TAG,"onCharacteristicWrite status: " + status);
        // Only logs; the hex dump shows the value currently held by the characteristic.
        LogUtil.e(TAG,"onCharacteristicWrite parseStringHex value: "+HexString.parseStringHex(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The notified bytes are passed on unparsed; without a listener they are dropped.
        byte[] value = characteristic.getValue();

        if (bleConnectOrSyncCallback != null){
            bleConnectOrSyncCallback.syncFromDeviceData(value,gatt);
        }

    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.e(TAG,"onCharacteristicRead7+++++++++++++++++++++++++++++++++");
        //读取数据的方法
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        LogUtil.e(TAG,"onPhyUpdate status: " + status + ", txPhy: " + txPhy + ", rxPhy: " + rxPhy);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        LogUtil.e(TAG,"onMtuChanged status: " + status + ", mtu: " + mtu);
        countDownTimer.cancel();
        createBondOrSyncData();
    }

    private boolean requestConnectionPriority(BluetoothGatt gatt) {
        return gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    private boolean setPreferredPhy(BluetoothGatt gatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean supportL2M = BluetoothAdapter.getDefaultAdapter().isLe2MPhySupported();
            if (supportL2M) {
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, 0);
            }
            return supportL2M;
        } else {
            return false;
        }
    }

    private boolean requestMtu(BluetoothGatt gatt) {
        return gatt.requestMtu(200);
    }

    private void createBond(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        boolean isBond = false;
        for (BluetoothDevice bluetoothDevice : pairedDevices){
            if (bluetoothDevice.getAddress().equals(bluetoothGatt.getDevice().getAddress())){
                LogUtil.e(TAG,"createBond getBond bluetoothDevice mac: " + bluetoothDevice.getAddress());
                isBond = true;
                break;
            }
        }
        if (isBond){
            syncData();
        } else {
            bluetoothGatt.getDevice().createBond();
        }
    }

    private void createBondOrSyncData() {
    }

    public void syncData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(3000);
                LogUtil.e(TAG,"开始同步自定义协议数据");

            }
        }).start();


    }

    private final CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.d(TAG,"countDownTimer: " + (millisUntilFinished / 1000));
        }
        @Override
        public void onFinish() {
            LogUtil.d(TAG,"countDownTimer onFinish");
            createBondOrSyncData();
        }
    };



}
