/*
 * Runs one timed LE scan at a time for an activity and collects the distinct devices it sees into
 * one list adapter. scanLeDevice(true) starts the platform scanner and schedules mStopScan after
 * SCAN_PERIOD. Results are posted to the main thread and added to LeDeviceListAdapter. mStopScan
 * is the one place a scan ends: it clears mScanning, stops the scanner and hands the adapter to
 * the listener. The adapter keeps its devices across scans until clearData empties it.
 */
package com.syvalor.milobeyond.deviceband;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalor.milobeyond.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A timed Bluetooth LE scan. The devices found go into one LeDeviceListAdapter; when the scan
 * ends, the listener set at that moment gets the adapter (callers may set it after starting).
 */
@SuppressLint("MissingPermission")
public class ListDeviceScan {
    private static final String TAG = "BLETAG";
    /** How long one scan runs. */
    public static final long SCAN_PERIOD = 10000;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One adapter for this object's whole life. Devices from earlier scans stay in it unless
     * clearData is called.
     */
    private final LeDeviceListAdapter mLeDeviceListAdapter;
    private OnScanCompleteListener mListener;
    private BluetoothLeScanner mScanner;
    /**
     * True from scanLeDevice(true) until mStopScan runs. It is also set when no scanner exists, so
     * the posted stop still reaches the listener.
     */
    private boolean mScanning = false;

    public interface OnScanCompleteListener {
        void onScanComplete(LeDeviceListAdapter mLeDeviceListAdapter);
    }

    public ListDeviceScan(Activity activity) {
        mActivity = activity;
        mLeDeviceListAdapter = new LeDeviceListAdapter();
    }

    public void setOnScanCompleteListener(OnScanCompleteListener listener) {
        mListener = listener;
    }

    public void clearData() {
        mLeDeviceListAdapter.clear();
    }

    /**
     * true starts a scan that stops by itself after SCAN_PERIOD; false stops a running scan now.
     * Either way the end of the scan is reported to the listener. Without Bluetooth the scan ends
     * at once, empty.
     */
    public void scanLeDevice(boolean enable) {
        if (enable) {
            // A second start during a scan is ignored, and the running scan keeps its original
            // deadline.
            if (mScanning) {
                return;
            }
            mScanner = null;
            BluetoothManager manager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // The LE scanner exists from Android 5.0; older systems end the scan empty.
            if (adapter != null && adapter.isEnabled()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mScanner = adapter.getBluetoothLeScanner();
            }
            // Set even when there is no scanner, so mStopScan's guard lets it report the empty
            // result.
            mScanning = true;
            if (mScanner != null) {
                try {
                    // The callback is kept across scans because stopScan must get the same
                    // instance that startScan got.
                    if (mScanCallback == null) {
                        mScanCallback = new LeScanCallback();
                    }
                    mScanner.startScan(mScanCallback);
                    // Returning here skips the immediate stop below.
                    mHandler.postDelayed(mStopScan, SCAN_PERIOD);
                    return;
                } catch (SecurityException e) {
                    Log.e(TAG, "No Bluetooth scan permission", e);
                    mScanner = null;
                }
            }
            // Posted, so a listener set right after this call still hears of it.
            mHandler.post(mStopScan);
        } else if (mScanning) {
            // The pending delayed stop is removed, and the stop runs right away, so the listener
            // is called before scanLeDevice(false) returns.
            mHandler.removeCallbacks(mStopScan);
            mStopScan.run();
        }
    }

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            // This guard makes a second run a no-op, for example the delayed stop after a manual
            // stop or after onScanFailed.
            if (!mScanning) {
                return;
            }
            mScanning = false;
            if (mScanner != null) {
                try {
                    mScanner.stopScan(mScanCallback);
                } catch (SecurityException e) {
                    Log.e(TAG, "No Bluetooth scan permission", e);
                } catch (IllegalStateException e) {
                    // Bluetooth was turned off during the scan.
                    Log.w(TAG, "Scan not stopped", e);
                }
                mScanner = null;
            }
            // The listener gets the same adapter object every time, holding every device found so
            // far.
            if (mListener != null) {
                mListener.onScanComplete(mLeDeviceListAdapter);
            }
        }
    };

    private ScanCallback mScanCallback;

    private class LeScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted, so the device list and notifyDataSetChanged change only on the main
                    // thread.
                    mLeDeviceListAdapter.addDevice(result.getDevice());
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batch results go one by one through the same path. onScanResult does not read
                // callbackType, so 0 is harmless.
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "Scan failed: " + errorCode);
            // A failed scan ends at once: the delayed stop is removed and a stop is posted in its
            // place.
            mHandler.removeCallbacks(mStopScan);
            mHandler.post(mStopScan);
        }
    }

    /**
     * The devices found, one row each with its name and address.
     */
    public class LeDeviceListAdapter extends BaseAdapter {
        private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

        void addDevice(BluetoothDevice device) {
            // BluetoothDevice.equals compares addresses, so a device that advertises many times
            // still gets one row.
            if (device != null && !mDevices.contains(device)) {
                mDevices.add(device);
                notifyDataSetChanged();
            }
        }

        void clear() {
            mDevices.clear();
            notifyDataSetChanged();
        }

        public BluetoothDevice getDevice(int position) {
            return mDevices.get(position);
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public List<BluetoothDevice> getDevice() {
            return mDevices;
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LinearLayout row;
            // A recycled row is reused only when its tag is the TextView array set below, which
            // getView reads back to fill the row.
            if (view instanceof LinearLayout && view.getTag() instanceof TextView[]) {
                row = (LinearLayout) view;
            } else {
                row = new LinearLayout(mActivity);
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        mActivity.getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                // The row picked in a single-choice list is activated.
                row.setBackgroundResource(R.drawable.mom_band_row_bg);
                TextView name = new TextView(mActivity);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                TextView address = new TextView(mActivity);
                address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.addView(name);
                row.addView(address);
                row.setTag(new TextView[] { name, address });
            }
            TextView[] texts = (TextView[]) row.getTag();
            BluetoothDevice device = mDevices.get(position);
            String deviceName = null;
            try {
                // getName can throw SecurityException when the permission is missing. The row then
                // shows the fallback name instead of failing.
                deviceName = device.getName();
            } catch (SecurityException e) {
                Log.w(TAG, "No permission to read the device name", e);
            }
            // A null or empty name shows as "Unknown device".
            texts[0].setText(deviceName == null || deviceName.length() == 0 ? "Unknown device" : deviceName);
            texts[1].setText(device.getAddress());
            return row;
        }
    }
}
