/*
 * Holds one Bluetooth LE GATT link to a band as a bound service, turning GATT callbacks into
 * app-local broadcasts and listener calls. A connection runs through a fixed chain: connect, then
 * onStateChange (start discovery), then onDiscovered (find the write and notify characteristics
 * and write the CCC descriptor), then onDescriptorWritten, then onReady. Any failed step goes to
 * failConnect, which drops the link and calls onConnectFail. The steps share mBluetoothGatt,
 * mWriteCharacteristic and mReady, and each handler ignores callbacks from a GATT that is no
 * longer mBluetoothGatt. read sends frames only while mReady is true; incoming notifications are
 * copied, decoded by ResolveData and broadcast.
 */
package com.syvalor.milobeyond.deviceband;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.syvalor.milobeyond.activity.BasicActivity;

import java.util.Locale;
import java.util.UUID;

/**
 * Keeps the Bluetooth LE link to one band. Screens bind it, connect to the band's address and
 * then write command frames with read(cmd, day); the band's notifications come back as
 * ACTION_DATA_AVAILABLE broadcasts. ACTION_GATT_CONNECTED is sent only once the band can take a
 * write: its services are discovered and notifications from it are on.
 *
 * Every GATT callback is handed to the main thread, so the listener set with
 * registerEventStatusBluetooth may touch the screen.
 */
@SuppressLint("MissingPermission")
public class BluetoothService extends Service {
    private static final String TAG = "BLETAG";

    /**
     * Every action is sent with this app's package set (see broadcast), so only receivers inside
     * the app get it.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_ID = "com.example.bluetooth.le.EXTRA_ID";
    /**
     * EXTRA_DATA_BYTE carries the raw notified bytes, and EXTRA_ID carries what
     * ResolveData.DecodeRecvData returned for them.
     */
    public static final String EXTRA_DATA_BYTE = "com.example.bluetooth.le.EXTRA_DATA_BYTE";
    /** EXTRA_ID when a frame cannot be written because the band is not reachable. */
    public static final int ID_BAND_UNREACHABLE = -999;

    /** The band's GATT service. */
    public static final UUID SERVICE_UUID = UUID.fromString("8e6bbe68-0001-4296-a745-bfaf50fd8c10");
    /** The characteristic the app writes command frames to. */
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("8e6bbe68-0002-4296-a745-bfaf50fd8c10");
    /** The characteristic the band notifies its answers on. */
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("8e6bbe68-0003-4296-a745-bfaf50fd8c10");
    /** Standard Client Characteristic Configuration descriptor. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler. Every GATT callback is posted here, so the fields below are changed by
     * callbacks on one thread only.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only after discovery finds both characteristics, and cleared by disconnect.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * There is a single listener, so a later registerEventStatusBluetooth replaces the earlier
     * one. It hears onConnect, onConnectFail and onDisconect.
     */
    private BasicActivity.StatusBluetooth mStatusBluetooth;
    /** True once the band can take a write (ACTION_GATT_CONNECTED was sent). */
    private boolean mReady = false;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * When the last client unbinds, the band link is dropped too.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public void registerEventStatusBluetooth(BasicActivity.StatusBluetooth status) {
        mStatusBluetooth = status;
    }

    /**
     * Looks up the Bluetooth adapter. False when the device has none.
     */
    public boolean initialize() {
        // The manager is looked up once and reused by later calls.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothManager == null) {
            Log.e(TAG, "Unable to get BluetoothManager");
            return false;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to get BluetoothAdapter");
            return false;
        }
        return true;
    }

    /**
     * Starts connecting to the band at this address. The result comes later, as
     * ACTION_GATT_CONNECTED or a connect failure. False when the connection cannot even start.
     */
    public boolean connect(String address) {
        // Initialises lazily, so connect works without an earlier initialize call.
        if (mBluetoothAdapter == null && !initialize()) {
            return false;
        }
        if (address != null) {
            // checkBluetoothAddress accepts only upper-case hex in XX:XX:XX:XX:XX:XX form, so a
            // lower-case address is upper-cased first to pass.
            address = address.toUpperCase(Locale.US);
        }
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)
                || !mBluetoothAdapter.isEnabled()) {
            Log.w(TAG, "Cannot connect to " + address);
            return false;
        }
        // Any earlier link is dropped first. Its late callbacks then fail the gatt !=
        // mBluetoothGatt check and are ignored.
        close();
        try {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // autoConnect is false, which makes a direct connection attempt. All links share
            // mGattCallback.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "No Bluetooth permission", e);
            mBluetoothGatt = null;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Bad address " + address, e);
            mBluetoothGatt = null;
        }
        // Only tells whether connectGatt returned a GATT. The outcome arrives later through
        // mGattCallback.
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link at the app's wish. The listener is not told: only a link the band loses is
     * reported.
     */
    public void disconnect() {
        // The fields are cleared before the GATT is closed, so any callback already queued on the
        // main thread sees a different mBluetoothGatt and returns.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mWriteCharacteristic = null;
        mReady = false;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "No Bluetooth permission", e);
            }
        }
    }

    public void close() {
        disconnect();
    }

    /**
     * Writes the frame TransmitData.sendData(cmd, day) to the band. When the band cannot take it,
     * an ACTION_DATA_AVAILABLE with id -999 is sent instead.
     */
    public void read(int cmd, int day) {
        // The fields are copied to locals once, so a disconnect clearing them cannot null them
        // between the check and the write.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic ch = mWriteCharacteristic;
        boolean written = false;
        if (gatt != null && ch != null && mReady) {
            byte[] frame = TransmitData.sendData(cmd, day);
            try {
                // From Android 13 the value goes with the write call, which returns a status code.
                // On older systems the value is stored on the characteristic and the call returns
                // a boolean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    written = gatt.writeCharacteristic(ch, frame,
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
                } else {
                    ch.setValue(frame);
                    written = gatt.writeCharacteristic(ch);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "No Bluetooth permission", e);
            }
        }
        // Not ready, missing characteristic and a refused write all end here. A caller waiting for
        // an answer then gets ID_BAND_UNREACHABLE instead of silence.
        if (!written) {
            Log.w(TAG, "Band not reachable, command " + cmd);
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_ID, ID_BAND_UNREACHABLE);
            broadcast(intent);
        }
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcast(String action) {
        broadcast(new Intent(action));
    }

    /** Runs on the main thread; ignores callbacks of a GATT that is no longer the current one. */
    private void onStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        // A successful connect only starts discovery. Readiness is reported later, after
        // notifications are switched on.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, "Connected, discovering services");
            if (!gatt.discoverServices()) {
                failConnect();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                || status != BluetoothGatt.GATT_SUCCESS) {
            // Read before disconnect clears it. A link that had been ready is reported as
            // onDisconect, one that never got there as onConnectFail. For example, if the band
            // drops during discovery, mReady is false and the listener hears onConnectFail;
            // ACTION_GATT_DISCONNECTED is broadcast in both cases.
            boolean wasReady = mReady;
            disconnect();
            broadcast(ACTION_GATT_DISCONNECTED);
            if (mStatusBluetooth != null) {
                if (wasReady) {
                    mStatusBluetooth.onDisconect();
                } else {
                    mStatusBluetooth.onConnectFail();
                }
            }
        }
    }

    private void onDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failConnect();
            return;
        }
        // Sent before the characteristics are checked, so receivers can get this and then a
        // connect failure.
        broadcast(ACTION_GATT_SERVICES_DISCOVERED);
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic write = service == null ? null
                : service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        BluetoothGattCharacteristic notify = service == null ? null
                : service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        // setCharacteristicNotification only enables notifications on the phone's side. The band
        // is told separately through the CCC descriptor below.
        if (write == null || notify == null || !gatt.setCharacteristicNotification(notify, true)) {
            Log.w(TAG, "Not a band: service or characteristics missing");
            failConnect();
            return;
        }
        // mReady stays false here, so read still refuses frames until onReady runs.
        mWriteCharacteristic = write;
        BluetoothGattDescriptor ccc = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (ccc == null) {
            // Nothing to switch on at the band's side: it notifies without being asked.
            onReady();
            return;
        }
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    == BluetoothStatusCodes.SUCCESS;
        } else {
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(ccc);
        }
        // When the descriptor write does start, its result arrives in onDescriptorWritten.
        if (!started) {
            failConnect();
        }
    }

    private void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The mReady check drops a repeated callback after the link is ready. Writes to
        // descriptors other than the CCC are ignored.
        if (gatt != mBluetoothGatt || mReady
                || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onReady();
        } else {
            failConnect();
        }
    }

    private void onReady() {
        // mReady is set before the broadcast, so a receiver that calls read as soon as it gets
        // ACTION_GATT_CONNECTED has its write accepted.
        mReady = true;
        broadcast(ACTION_GATT_CONNECTED);
        if (mStatusBluetooth != null) {
            mStatusBluetooth.onConnect();
        }
    }

    /**
     * Unlike a lost link, this sends no ACTION_GATT_DISCONNECTED broadcast; only the listener is
     * told.
     */
    private void failConnect() {
        disconnect();
        if (mStatusBluetooth != null) {
            mStatusBluetooth.onConnectFail();
        }
    }

    /** Decodes the frame first, because receivers read what ResolveData keeps from it. */
    private void onFrame(BluetoothGatt gatt, BluetoothGattCharacteristic frame) {
        // Empty or null values are dropped without a broadcast.
        if (gatt != mBluetoothGatt || frame.getValue() == null || frame.getValue().length == 0) {
            return;
        }
        int id = ResolveData.DecodeRecvData(frame);
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_DATA_BYTE, frame.getValue());
        broadcast(intent);
    }

    /** A copy of the notified value, so a later notification cannot change it before it is used. */
    private static BluetoothGattCharacteristic copyOf(BluetoothGattCharacteristic ch, byte[] value) {
        // The copy has the same UUID, properties and permissions but belongs to no service. Only
        // its value is used, by onFrame.
        BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(ch.getUuid(),
                ch.getProperties(), ch.getPermissions());
        // The bytes are cloned, so the copy shares no array with the platform's characteristic.
        copy.setValue(value == null ? null : value.clone());
        return copy;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDescriptorWritten(gatt, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                byte[] value) {
            // Both overloads copy the value and then go through post.
            post(gatt, copyOf(characteristic, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            post(gatt, copyOf(characteristic, characteristic.getValue()));
        }

        // The copy is taken before posting, so onFrame sees this notification's bytes even if the
        // characteristic changes before the main thread runs.
        private void post(final BluetoothGatt gatt, final BluetoothGattCharacteristic frame) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFrame(gatt, frame);
                }
            });
        }
    };
}
