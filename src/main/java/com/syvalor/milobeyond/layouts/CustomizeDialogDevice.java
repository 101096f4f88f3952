/*
 * Dialog that scans for Bluetooth LE devices through ListDeviceScan and lets the user pick one.
 * show() starts a scan at once and the Scan button starts another. Each scan checks that Bluetooth
 * is on, that the system reports BLE support and that an adapter exists, and otherwise asks to
 * enable Bluetooth or closes with a toast. While scanning the button is hidden behind a progress
 * bar; the completion callback stores the device adapter, fills the list or shows the no-device
 * layout, and restores the button. Tapping a row passes that device's address to the registered
 * listener and closes the dialog.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.deviceband.ListDeviceScan;
import com.syvalor.milobeyond.deviceband.ListDeviceScan.LeDeviceListAdapter;
import com.syvalor.milobeyond.deviceband.ListDeviceScan.OnScanCompleteListener;

public class CustomizeDialogDevice extends Dialog {
	private ListDeviceScan scanBLE;
	private ListDeviceScan.LeDeviceListAdapter mLeDeviceListAD;
	private View v = null;		
	private Button btnScan;
	private ProgressBar progressScan;
	private ListView listDevice;
	private LinearLayout noDevice;
	/**
	 * Kept because scan needs it after construction for toasts, the package manager and starting
	 * the enable-Bluetooth activity.
	 */
	private Context context;
	
	private OnDeviceSelectedListener deviceSelectedListener;
	@SuppressLint("InlinedApi")
	public CustomizeDialogDevice(Context context) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_bluetooth_list);
		
		this.context = context;
		
		v = getWindow().getDecorView();			
		v.setBackgroundResource(android.R.color.transparent);
		
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);
		
		btnScan = (Button) findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				scan(true);
			}
		});
		progressScan = (ProgressBar) findViewById(R.id.progress_scan);
		listDevice = (ListView) findViewById(R.id.list_device);
		
		listDevice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Without a listener a tap does nothing and the dialog stays open.
					// mLeDeviceListAD is set in the scan-complete callback, the only place that
					// gives this list a device adapter, so a tappable row means it is already set.
					if(deviceSelectedListener != null){
						deviceSelectedListener.onDeivceSelected(mLeDeviceListAD.getDevice(position).getAddress());
						dismiss();
				}	
			}
		});
		
		noDevice = (LinearLayout) findViewById(R.id.layout_nodata);
		
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        
        // The context is cast to Activity, so this dialog must be built with an Activity context;
        // any other Context throws ClassCastException here.
        scanBLE = new ListDeviceScan((Activity)context);
	}
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private void scan(boolean value){
		// Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
        	if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(enableBtIntent);
                listDevice.setAdapter(null);
            }
            return;
        }
		// Use this check to determine whether BLE is supported on the device. Then
		// you can selectively disable BLE-related features.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {					
			Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		}

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();
			dismiss();			
			return;
		}
		
		// The button stays hidden until the scan-complete callback runs, so a second scan cannot
		// be started from it meanwhile.
		btnScan.setVisibility(View.GONE);
		progressScan.setVisibility(View.VISIBLE);
		
		// Results from an earlier scan are cleared before scanning again.
		scanBLE.clearData();
		scanBLE.scanLeDevice(value);
		scanBLE.setOnScanCompleteListener(new OnScanCompleteListener() {
			
			@Override
			public void onScanComplete(LeDeviceListAdapter mLeDeviceListAdapter) {
				mLeDeviceListAD = mLeDeviceListAdapter;
				// With zero devices the list's adapter is not replaced and only the no-device
				// layout is shown.
				if(mLeDeviceListAdapter.getDevice().size() > 0){
					listDevice.setAdapter(mLeDeviceListAdapter);
					mLeDeviceListAdapter.notifyDataSetChanged();
					noDevice.setVisibility(View.GONE);
				}else{
					noDevice.setVisibility(View.VISIBLE);					
				}
				btnScan.setVisibility(View.VISIBLE);
				progressScan.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// Scanning begins as soon as the dialog is visible, so callers need only show().
		scan(true);
	}
	
	public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener){
		this.deviceSelectedListener = listener;
	}
	
	public interface OnDeviceSelectedListener{
		void onDeivceSelected(String deviceAddress);
	}
}
