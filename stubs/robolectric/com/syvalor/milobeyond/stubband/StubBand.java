package com.syvalor.milobeyond.stubband;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.syvalor.milobeyond.deviceband.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the kid's activity band, a Bluetooth LE device, on Robolectric's Bluetooth shadows. It lives in
 * stubs/robolectric/, a test source root (the shadows exist only for the tests).
 *
 * install(name, address) makes the phone ready and puts the band in range. The phone: Bluetooth LE on, the Bluetooth
 * permissions granted, its clock at the real time (Robolectric's starts in 1970), and the app's BluetoothService
 * bindable (Robolectric binds only a service it is given: one instance serves every binding). The band: an LE scan
 * finds it under its name and address, and a GATT connection to it discovers the service of BluetoothService
 * (SERVICE_UUID) with the write and the notify characteristic. setInRange(false) takes the band out of range: its
 * link drops and new connections never complete (the scan still lists it).
 *
 * Frames are 16 bytes: byte 0 the command, byte 15 the sum of bytes 0..14 (mod 256). A written frame of another
 * length, with a wrong checksum or an unknown command gets no answer. Every answer echoes the command in byte 0;
 * "day N" is N days before today (0 = today); dates are BCD yy MM dd; kcal are in hundredths of a kcal, distance in
 * tens of metres (steps x stride), active time in minutes (15 for each slot with steps).
 * - 0x01 set time (the band's days follow the phone's date), 0x0B goal (bytes 1-3, big-endian, kept for 0x08):
 *   the answer has a zero payload.
 * - 0x02 user info (gender, age, height cm, weight kg, stride cm): answer 0x02 (the stride is kept for distances),
 *   or 0x82 when the height is under 80 cm or the weight under 30 kg (the band's lower limits).
 * - 0x07 day N (byte 1): two frames, byte 1 = 0 with steps [6..8] and kcal [12..14], byte 1 = 1 with distance
 *   [6..8] and active time [9..10] (big-endian).
 * - 0x08 day N: byte 1 = N, date [2..4], byte 5 = the day's steps in percent of the goal (at most 100).
 * - 0x43 day N: one frame for each 15-minute slot with data, in time order: byte 1 = N, date [2..4], slot 0..95 in
 *   byte 5, byte 6 = 0, then little-endian kcal [7..8], steps [9..10], distance [11..12]. When fewer than 96 slots
 *   were sent, the end-of-day marker follows: byte 1 = 0xFF, bytes 2..14 zero.
 * - 0x09 live totals of today: steps [1..3], kcal [7..9], distance [10..12], active time [13..14]; sent again each
 *   time today's data changes, until 0x0A or the link ends. 0x0A: no answer.
 * The step and calorie history is the band's own data, set with setSlot.
 */
public class StubBand {

    /** The band's limits for user info; the app falls back to these values after a 0x82 answer. */
    public static final int MIN_HEIGHT_CM = 80;
    public static final int MIN_WEIGHT_KG = 30;

    private final String mName;
    private final String mAddress;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** day (0 = today) -> slot -> {steps, kcal x 100}. */
    private final Map<Integer, TreeMap<Integer, int[]>> mDays = new TreeMap<Integer, TreeMap<Integer, int[]>>();
    private final List<byte[]> mReceived = new ArrayList<byte[]>();
    private boolean mInRange = true;
    private boolean mLive = false;
    private Link mLink;
    private int mGoal = 10000;
    private int mStrideCm = 50;

    private StubBand(String name, String address) {
        mName = name;
        mAddress = address;
    }

    /** Turns Bluetooth on, grants its permissions and puts a band with this name and address in range. */
    public static StubBand install(String name, String address) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Screens bind the app's BluetoothService; Robolectric binds only a service it is given. As on a
        // device, unbinding does not call onServiceDisconnected.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        // One onBind(null) call gives the binder that answers every bindService for this
        // component, while Android passes onBind the Intent used to bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        final StubBand band = new StubBand(name, address);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(band::onNewGatt);
        // The scan result has a null ScanRecord and a fixed RSSI of -60, while a real scan result
        // carries the advertised data and the signal strength measured at that moment.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return band;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /** Sets the steps and kcal of one 15-minute slot (0..95) of day N (0 = today). */
    public void setSlot(int day, int slot, int steps, float kcal) {
        TreeMap<Integer, int[]> slots = mDays.get(day);
        if (slots == null) {
            slots = new TreeMap<Integer, int[]>();
            mDays.put(day, slots);
        }
        slots.put(slot, new int[] {steps, Math.round(kcal * 100)});
        if (day == 0 && mLive) {
            send(mLink, live());
        }
    }

    /** Out of range, the link drops and new connections never complete; back in range, the band connects again. */
    public void setInRange(boolean inRange) {
        mInRange = inRange;
        Link link = mLink;
        if (!inRange && link != null) {
            mLink = null;
            mLive = false;
            shadowOf(link.gatt).notifyDisconnection(mAddress);
        }
    }

    /** Every frame the app wrote to the band, in order. */
    public List<byte[]> received() {
        return mReceived;
    }

    // ---------------------------------------------------------------- link

    private void onNewGatt(BluetoothGatt gatt) {
        if (!mInRange) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The table of the band's GATT server: one service with the write and the notify characteristic.
        BluetoothGattService service = new BluetoothGattService(BluetoothService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                BluetoothService.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                BluetoothService.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final Link link = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        // The connection, like every frame from send, reaches the app on a later pass of the main
        // looper, so the app gets these events on the main thread; Android calls a
        // BluetoothGattCallback on a background thread unless connectGatt was given a Handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInRange) {
                    mLink = link;
                    shadow.notifyConnection(mAddress);
                }
            }
        });
    }

    /** Sits between the GATT and the app's callback: hands every event on and reads the frames the app writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED && mLink == this) {
                mLink = null;
                mLive = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicWrite(g, ch, status);
            if (BluetoothService.WRITE_CHARACTERISTIC_UUID.equals(ch.getUuid()) && mLink == this) {
                receive(this, shadowOf(g).getLatestWrittenBytes().clone());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(g, ch, value);
        }
    }

    /** Notifies the frame on the link, later on the main thread, as long as that link is still up. */
    private void send(final Link link, final byte[] frame) {
        if (link == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLink == link) {
                    link.notify.setValue(frame);
                    link.app.onCharacteristicChanged(link.gatt, link.notify, frame.clone());
                }
            }
        });
    }

    // ---------------------------------------------------------------- frames

    private void receive(Link link, byte[] f) {
        mReceived.add(f);
        if (f.length != 16 || (f[15] & 0xff) != checksum(f)) {
            return;
        }
        int day = f[1] & 0xff;
        switch (f[0] & 0xff) {
            case 0x01:
                send(link, frame(0x01));
                break;
            case 0x02:
                int height = f[3] & 0xff;
                int weight = f[4] & 0xff;
                if (height < MIN_HEIGHT_CM || weight < MIN_WEIGHT_KG) {
                    send(link, frame(0x82));
                } else {
                    mStrideCm = (f[5] & 0xff) > 0 ? f[5] & 0xff : mStrideCm;
                    send(link, frame(0x02));
                }
                break;
            case 0x0B:
                mGoal = ((f[1] & 0xff) << 16) | ((f[2] & 0xff) << 8) | (f[3] & 0xff);
                send(link, frame(0x0B));
                break;
            case 0x07: {
                int[] t = totals(day);
                byte[] a = frame(0x07);
                put(a, 6, 3, t[0], true);
                put(a, 12, 3, t[1], true);
                send(link, sum(a));
                byte[] b = frame(0x07);
                b[1] = 1;
                put(b, 6, 3, t[2], true);
                put(b, 9, 2, t[3], true);
                send(link, sum(b));
                break;
            }
            case 0x08: {
                byte[] a = dated(0x08, day);
                a[5] = (byte) Math.min(100, mGoal <= 0 ? 0 : totals(day)[0] * 100 / mGoal);
                send(link, sum(a));
                break;
            }
            case 0x43: {
                TreeMap<Integer, int[]> slots = mDays.get(day);
                int sent = 0;
                if (slots != null) {
                    for (Map.Entry<Integer, int[]> e : slots.entrySet()) {
                        int[] v = e.getValue();
                        if (v[0] == 0 && v[1] == 0) {
                            continue;
                        }
                        byte[] a = dated(0x43, day);
                        a[5] = (byte) (int) e.getKey();
                        put(a, 7, 2, v[1], false);
                        put(a, 9, 2, v[0], false);
                        put(a, 11, 2, distance(v[0]), false);
                        send(link, sum(a));
                        sent++;
                    }
                }
                if (sent < 96) {
                    byte[] marker = frame(0x43);
                    marker[1] = (byte) 0xFF;
                    send(link, sum(marker));
                }
                break;
            }
            case 0x09:
                mLive = true;
                send(link, live());
                break;
            case 0x0A:
                mLive = false;
                break;
            default:
                break;
        }
    }

    /** {steps, kcal x 100, distance, active minutes} of day N. */
    private int[] totals(int day) {
        int[] t = new int[4];
        TreeMap<Integer, int[]> slots = mDays.get(day);
        if (slots != null) {
            for (int[] v : slots.values()) {
                t[0] += v[0];
                t[1] += v[1];
                t[2] += distance(v[0]);
                t[3] += v[0] > 0 ? 15 : 0;
            }
        }
        return t;
    }

    private byte[] live() {
        int[] t = totals(0);
        byte[] a = frame(0x09);
        put(a, 1, 3, t[0], true);
        put(a, 7, 3, t[1], true);
        put(a, 10, 3, t[2], true);
        put(a, 13, 2, t[3], true);
        return sum(a);
    }

    private int distance(int steps) {
        return steps * mStrideCm / 1000;
    }

    private static byte[] dated(int cmd, int day) {
        LocalDate date = LocalDate.now().minusDays(day);
        byte[] a = frame(cmd);
        a[1] = (byte) day;
        a[2] = bcd(date.getYear() - 2000);
        a[3] = bcd(date.getMonthValue());
        a[4] = bcd(date.getDayOfMonth());
        return a;
    }

    private static byte bcd(int v) {
        return (byte) ((v / 10) << 4 | v % 10);
    }

    private static void put(byte[] a, int at, int length, int value, boolean bigEndian) {
        for (int i = 0; i < length; i++) {
            int shift = 8 * (bigEndian ? length - 1 - i : i);
            a[at + i] = (byte) (value >> shift);
        }
    }

    /** A frame with this command, a zero payload and its checksum. */
    private static byte[] frame(int cmd) {
        byte[] a = new byte[16];
        a[0] = (byte) cmd;
        return sum(a);
    }

    private static byte[] sum(byte[] a) {
        a[15] = (byte) checksum(a);
        return a;
    }

    private static int checksum(byte[] a) {
        int s = 0;
        for (int i = 0; i < 15; i++) {
            s += a[i];
        }
        return s & 0xff;
    }
}
