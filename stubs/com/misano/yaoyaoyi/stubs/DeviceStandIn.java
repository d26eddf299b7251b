/*
 * Stand-in for the Bluetooth LE device that the app controls (the device itself is not rebuilt),
 * on Robolectric's Bluetooth shadows. While in range it advertises as "TF818F(APP)" to the LE
 * scans the app starts. It takes each GATT connection made to its address and reports it
 * connected, offers the bbaa service (write bbab; read and notify bbac with descriptor 2902) and
 * lets notifications be switched on, sending its status once they are. It keeps every frame written to it; a valid 7-byte command
 * frame (0xDD 0x0A 0x02 code sequence sum 0xEE, sum the low byte of bytes 1 to 4) changes its
 * 18-byte status block, laid out as MainActivity reads it, which it then notifies. Reads of bbac
 * answer the same block. It can drop its connections.
 */
package com.misano.yaoyaoyi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceStandIn {
    public static final String NAME = "TF818F(APP)";
    public static final UUID SERVICE = UUID.fromString("0000bbaa-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000bbab-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000bbac-0000-1000-8000-00805f9b34fb");
    public static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int[] TIMER_STEPS = {0, 8, 15, 30};

    public final String address;
    public final BluetoothDevice device;
    /** Every frame written to the device, valid or not, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /**
     * 0 and 17 frame the block; 3 btn_4 state, 4 play state, 5 volume 0..10, 6 mode, 7 ring level
     * 0..8, 8 timer minutes, 9 button flag, 10-11 progress, 12-13 length and 14-15 timer seconds,
     * big-endian.
     */
    public final byte[] status = {(byte) 0xDD, 0, 0, 1, 0, 5, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xEE};

    /** Each GATT connected to the device, with its bbac characteristic. */
    private final Map<BluetoothGatt, BluetoothGattCharacteristic> links = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, new byte[0]);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public DeviceStandIn(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises once a second from now on. */
    public void comeInRange() {
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    public void leaveRange() {
        handler.removeCallbacks(advertise);
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notify.setValue(status.clone());
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Relay(shadow.getGattCallback()));
        links.put(gatt, notify);
        handler.post(() -> shadow.notifyConnection(address));
    }

    private List<BluetoothGatt> connected() {
        List<BluetoothGatt> list = new ArrayList<>();
        for (BluetoothGatt gatt : links.keySet()) {
            if (shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed()) {
                list.add(gatt);
            }
        }
        return list;
    }

    public boolean isConnected() {
        return !connected().isEmpty();
    }

    /** Drops every connection, as when the device is switched off. */
    public void drop() {
        for (BluetoothGatt gatt : connected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Sends the status block to each link whose notifications are on, and keeps it for reads. */
    public void notifyStatus() {
        for (BluetoothGatt gatt : connected()) {
            BluetoothGattCharacteristic notify = links.get(gatt);
            notify.setValue(status.clone());
            if (Arrays.equals(notify.getDescriptor(DESCRIPTOR).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, status.clone());
            }
        }
    }

    private void receive(byte[] frame) {
        frames.add(frame.clone());
        if (frame.length != 7 || frame[0] != (byte) 0xDD || frame[1] != 0x0A || frame[2] != 0x02
                || frame[6] != (byte) 0xEE
                || frame[5] != (byte) ((frame[1] & 0xFF) + (frame[2] & 0xFF) + (frame[3] & 0xFF) + (frame[4] & 0xFF))) {
            return;
        }
        apply(frame[3] & 0xFF);
        handler.post(this::notifyStatus);
    }

    private void apply(int code) {
        switch (code) {
            case 0x0F: status[6] = 1; break;
            case 0x10: status[6] = 2; break;
            case 0x11: status[6] = 0; break;
            case 0x01: status[6] = 3; break;
            case 0x07: status[4] = (byte) (status[4] == 0 ? 1 : 0); break;
            case 0x0A: status[5] = (byte) Math.max(0, status[5] - 1); break;
            case 0x0B: status[5] = (byte) Math.min(10, status[5] + 1); break;
            case 0x0C:
                int step = 0;
                for (int i = 0; i < TIMER_STEPS.length; i++) {
                    if (TIMER_STEPS[i] == status[8]) {
                        step = i;
                    }
                }
                int minutes = TIMER_STEPS[(step + 1) % TIMER_STEPS.length];
                status[8] = (byte) minutes;
                status[14] = (byte) ((minutes * 60) >> 8);
                status[15] = (byte) (minutes * 60);
                break;
            case 0x03: status[9] = 16; break;
            case 0x02: status[9] = 32; break;
            case 0x04: status[9] = 64; break;
            case 0x00: status[3] = (byte) (status[3] == 0 ? 1 : 0); break;
            default: break;
        }
    }

    /**
     * Passes each callback to the app's later on the main thread, as a phone delivers them, and
     * hears the frames written to bbab.
     */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                handler.post(DeviceStandIn.this::notifyStatus);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> app.onCharacteristicChanged(gatt, characteristic, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            handler.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            if (WRITE.equals(characteristic.getUuid())) {
                receive(frame);
            }
        }
    }
}
