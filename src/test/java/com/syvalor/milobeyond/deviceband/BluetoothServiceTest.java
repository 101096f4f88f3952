/*
 * Drives BluetoothService against Robolectric's Bluetooth shadows through one round trip with a
 * band: connect, write a request frame, then receive a notification. The test grants the connect
 * permission and enables the adapter. It registers a receiver for the service's broadcasts and
 * builds a GATT table from the service's own UUIDs. It calls initialize and connect before wiring
 * the shadow GATT, because the shadow client exists only once connect has run. Broadcasts reach
 * the receiver only when the main looper is idled, so every step that sends one is followed by an
 * idle.
 */
package com.syvalor.milobeyond.deviceband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void readWritesFrameAndNotificationArrivesDecoded() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled adapter are in place before the service is created, so
        // initialize and connect see a usable adapter.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);

        final List<String> actions = new ArrayList<String>();
        final List<Intent> data = new ArrayList<Intent>();
        // A one-element array lets the anonymous receiver record a value: it copies the static
        // ResolveData.stepsRealTime when the data broadcast arrives, so the check at the end sees
        // what decoding had set by then.
        final float[] stepsSeen = new float[1];
        IntentFilter filter = new IntentFilter(BluetoothService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothService.ACTION_DATA_AVAILABLE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (BluetoothService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                    data.add(intent);
                    stepsSeen[0] = ResolveData.stepsRealTime;
                }
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        // The band's GATT table.
        BluetoothGattService band = new BluetoothGattService(BluetoothService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                BluetoothService.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                BluetoothService.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The client configuration descriptor sits on the notify characteristic, so enabling
        // notifications for it has a descriptor to write.
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        band.addCharacteristic(write);
        band.addCharacteristic(notify);

        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The GATT client that connect produced is taken here. Its shadow gets the band's table
        // and allows notification before the connection is reported, so discovery after the
        // connection can find them.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(band);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.notifyConnection(ADDRESS);
        // Without idling the main looper the connected broadcast would never reach the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothService.ACTION_GATT_CONNECTED, actions.get(actions.size() - 1));

        // A frame written by read() reaches the write characteristic.
        service.read(TransmitData.START_TIME_PEDOMETER, 0);
        // The same frame must appear both as the shadow's last written bytes and as the write
        // characteristic's value, which shows it went to that characteristic.
        assertArrayEquals(TransmitData.sendData(TransmitData.START_TIME_PEDOMETER, 0),
                shadowGatt.getLatestWrittenBytes());
        assertArrayEquals(TransmitData.sendData(TransmitData.START_TIME_PEDOMETER, 0), write.getValue());

        // The band answers with a real-time frame: 1234 steps in bytes 1-3, checksum last.
        byte[] frame = new byte[16];
        frame[0] = 0x09;
        frame[2] = 0x04;
        frame[3] = (byte) 0xD2;
        for (int i = 0; i < 15; i++) {
            // Compound assignment on a byte keeps only the low eight bits of the sum: 0x09 + 0x04
            // + 0xD2 = 0xDF.
            frame[15] += frame[i];
        }
        // Calls the callback the service registered, as the band would; bytes 1-3 read 0x00, 0x04,
        // 0xD2, that is 4 × 256 + 210 = 1234.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify, frame);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, data.size());
        // The id extra carries the frame's first byte, 9, and the raw frame is passed on
        // unchanged.
        assertEquals(9, data.get(0).getIntExtra(BluetoothService.EXTRA_ID, 0));
        assertArrayEquals(frame, data.get(0).getByteArrayExtra(BluetoothService.EXTRA_DATA_BYTE));
        assertEquals(1234f, stepsSeen[0], 0f);
    }
}
