/*
 * Lets the user scan for Bluetooth LE bands, pick one from the list, and confirm it by connecting
 * before saving it to the child passed in as JSON. Select binds BluetoothService and registers
 * mGattUpdateReceiver. Once the service is bound, conectDevice starts a 30 second timeout and asks
 * the service to connect to the tapped address. A connected broadcast starts a read, and a
 * data-available broadcast with id 1 cancels the timeout, tears down the binding and posts a
 * kid_band_update request. A successful reply returns the band address as the result and closes
 * the screen, while timeouts and failed connects go through mEventBluetooth.onConnectFail.
 */
package com.syvalor.milobeyond.activityforMom;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.deviceband.BluetoothService;
import com.syvalor.milobeyond.deviceband.ListDeviceScan;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

public class ChooseBandActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Intent extra key carrying the child as a JSON string; onCreate parses it into mChildren,
	 * whose id doUpdateBandInfor sends.
	 */
	public final static String EXTRA_CHILD_INFO = "extra_child_info";

	/** Object selection band */
	private BluetoothAdapter mBluetoothAdapter;
	private ListDeviceScan scanBLE;
	/**
	 * Set only when a scan completes; the list view shows this adapter only if devices were found,
	 * so item clicks read positions from it.
	 */
	private ListDeviceScan.LeDeviceListAdapter mLeDeviceListAD;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; binding is asynchronous, so
	 * the uses below check it for null.
	 */
	public BluetoothService mBluetoothLeService;

	// set time for load data
	public final int TIME_WAITING_DATA_FROM_BAND = 30 * 1000;

	/**
	 * Set true by sendHandlerValidateBand before it posts the timeout, so a firing mRunable takes
	 * the failure branch rather than re-posting itself.
	 */
	private boolean forceCancel = false;
	/**
	 * Becomes true once the band returns data with id 1; after that, onConnectFail neither retries
	 * nor warns, and onDisconect shows no toast.
	 */
	private boolean loadingFinish = false;
	/**
	 * True while bindService succeeded and the GATT receiver is registered with it;
	 * unRegisterService tears both down only when this is set.
	 */
	private boolean isRegisterService = false;
	/**
	 * True while the receiver is registered from scanDevice for adapter state changes; onDestroy
	 * unregisters it in that case.
	 */
	private boolean isRegisterState = false;

	/**
	 * Address of the band tapped in the list; Select refuses to pair while it is still empty.
	 */
	private String idBand = "";
	private String nameBand = "";

	/**
	 * Connect attempts left, set again to 2 on each Select. onConnectFail decrements before
	 * testing, so 2 gives one retry after the first failure (2 -> 1) and shows the toast after the
	 * second (1 -> 0).
	 */
	int countSync = 2;

	private LinearLayout layoutEnergyBand;
	private Button btnSelect;
	private TextView txtNotice;
	private ListView listDevice;
	private ImageView btnScan;
	private ProgressBar progressScan;
	private JsonInfoUsing dataPost;
	private Children mChildren;

	/**
	 * Handles the kid_band_update reply: on success it shows a toast, returns idBand under
	 * "bandAddress" with RESULT_OK and finishes; on failure it shows only the server's message, if
	 * one was parsed.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {
		@Override
		public void onCompleted(Object key, String result) {
			Log.d("Result", String.valueOf(result));
			RequestData contentKey = (RequestData) key;
			int type = contentKey.type;
			GenericResponse gr = GenericResponse.parse(result);
			// A null result, an unparsed reply and an unsuccessful flag all take this branch.
			if (result == null || gr == null || !gr.isSucceed()) {
				if (gr != null && gr.getMessage() != null) {
					UIUtils.showToast(ChooseBandActivity.this, gr.getMessage());
				}
			} else {
				if (type == RequestDataFactory.ACTION_UPDATE_BAND_INFO) {
					UIUtils.showToast(ChooseBandActivity.this, getString(R.string.success));
					Intent newIntent = new Intent();
					newIntent.putExtra("bandAddress", idBand);
					setResult(RESULT_OK, newIntent);
					finish();
				}
			}
			// Runs on every outcome, so the dialog from startDataDownLoader never stays up after a
			// reply.
			hideDialogLoading();
		}

		@Override
		public String doInBackgroundDebug(Object... params) {
			return null;
		}
	});

	/**
	 * Main-thread handler that holds the pending timeout; removeCallbacks on it cancels the
	 * timeout.
	 */
	private Handler mCancelLoadDataBand = new Handler();

	/**
	 * Fires TIME_WAITING_DATA_FROM_BAND after the last sendHandlerValidateBand. Because that call
	 * sets forceCancel first, firing reports a failed connect through onConnectFail.
	 */
	private Runnable mRunable = new Runnable() {

		@Override
		public void run() {
			if (forceCancel) {
				mEventBluetooth.onConnectFail();
			} else {
				if (mCancelLoadDataBand != null)
					sendHandlerValidateBand();
			}

		}
	};

	/**
	 * Shared outcome handlers, reached from the timeout, from conectDevice and from the service
	 * disconnecting.
	 */
	private StatusBluetooth mEventBluetooth = new StatusBluetooth() {

		@Override
		public void onDisconect() {
			if (mCancelLoadDataBand != null) {
				// Removing the timeout keeps a dropped link from also being counted as a failed
				// attempt later.
				mCancelLoadDataBand.removeCallbacks(mRunable);
			}
			hideDialogLoading();
			hideDialogLoadingDevice();
			showMessageErrorParing = true;
			if (!loadingFinish) {
				UIUtils.showToast(ChooseBandActivity.this, "Connect realtime is disconecting!");
			}
		}

		@Override
		public void onConnectFail() {
			// unRegisterService leaves isRegisterService false, so a retry below rebinds the
			// service and registers the receiver again; the connection is then retried through
			// onServiceConnected and conectDevice.
			unRegisterService();
			hideDialogLoading();
			hideDialogLoadingDevice();

			if (!loadingFinish) {
				countSync--;
				if (countSync != 0) {
					if (isRegisterService && mBluetoothLeService != null) {
						mBluetoothLeService.connect(idBand);
					} else {
						Intent gattServiceIntent = new Intent(ChooseBandActivity.this, BluetoothService.class);
						isRegisterService =
								ChooseBandActivity.this.bindService(gattServiceIntent, mServiceConnection,
										BIND_AUTO_CREATE);
						registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
						showDialogLoading();
					}
				} else {
					UIUtils.showToast(ChooseBandActivity.this, "Cannot find band device, please try again!");
				}
			}
		}

		@Override
		public void onConnect() {
		}
	};

	/**
	 * Binding callbacks: the connect starts only after the bound service has been obtained.
	 */
	public ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothService.LocalBinder) service).getService();
			// A failed initialize is only logged; conectDevice still runs, and a false result from
			// connect is treated as a failure there.
			if (!mBluetoothLeService.initialize()) {
				Log.e("BLETAG", "Unable to initialize Bluetooth");
			}
			Log.i("BLETAG", "initialized Bluetooth");
			conectDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clears the reference first, so later broadcasts skip their service calls;
			// onDisconect then removes the pending timeout.
			mBluetoothLeService = null;
			mEventBluetooth.onDisconect();
			hideDialogLoading();
			hideDialogLoadingDevice();
			UIUtils.showToast(ChooseBandActivity.this, getString(R.string.addchild_list_device_no_data));
		}
	};

	/**
	 * One receiver serves two registrations: the four GATT actions from
	 * makeGattUpdateIntentFilter, and adapter state changes from scanDevice.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				if (mBluetoothLeService != null) {
					// Starts a read on the connected band and shows the connecting dialog while
					// its data is awaited.
					mBluetoothLeService.read(1, 0);
					showDialogLoadingDevice(getString(R.string.data_loading_connecting));
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				hideDialogLoading();
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// nothing to do when services are discovered
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Bundle bundle = intent.getExtras();
				int id = bundle.getInt("com.example.bluetooth.le.EXTRA_ID");
				// Only id 1 is acted on; other ids fall to default and are ignored.
				switch (id) {
				case 1:
					if (mBluetoothLeService != null) {
						// Set before the teardown, so that onConnectFail and onDisconect, if
						// reached afterwards, skip their retries and warnings.
						loadingFinish = true;
						mCancelLoadDataBand.removeCallbacks(mRunable);
						hideDialogLoading();
						hideDialogLoadingDevice();
						unRegisterService();
						doUpdateBandInfor();
					}
					break;
				default:
					break;
				}

			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					progressScan.setVisibility(View.VISIBLE);
					btnScan.setVisibility(View.GONE);
					scanDevice(true);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = PreferenceManager.getUserInfo();
		Bundle bd = getIntent().getExtras();
		// Without the extra, mChildren stays null.
		if (bd != null && bd.containsKey(EXTRA_CHILD_INFO)) {
			String childJson = bd.getString(EXTRA_CHILD_INFO);
			mChildren = new Gson().fromJson(childJson, Children.class);
		}
		setSlidingActionBarEnabled(true);
		setContentView(R.layout.screen_energy_band);
		initLayout();
		initBand();
		initListener();
	}

	private void initLayout() {
		btnSelect = (Button) findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(this);
		txtNotice = (TextView) findViewById(R.id.txt_notice);
		layoutEnergyBand = (LinearLayout) findViewById(R.id.layout_list_band);
		listDevice = (ListView) findViewById(R.id.list_band);
		btnScan = (ImageView) findViewById(R.id.btn_refresh);
		progressScan = (ProgressBar) findViewById(R.id.progress_refresh);
		btnScan.setOnClickListener(this);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
	}

	private void initBand() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on hardware without Bluetooth, which scanDevice checks for.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		scanBLE = new ListDeviceScan(this);
	}

	private void initListener() {
		// A tap only records the device's address and name; nothing connects until Select is
		// pressed.
		listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				idBand = mLeDeviceListAD.getDevice(position).getAddress();
				nameBand = mLeDeviceListAD.getDevice(position).getName();
			}
		});
	}

	/**
	 * If the adapter exists but is off, asks the user to turn it on and waits for
	 * ACTION_STATE_CHANGED, whose STATE_ON case calls back here. Otherwise it clears earlier
	 * results and starts an LE scan; on completion the refresh button returns.
	 */
	private void scanDevice(boolean value) {
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBtIntent);
				IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				registerReceiver(mGattUpdateReceiver, filter);
				isRegisterState = true;
				listDevice.setAdapter(null);
			}
		} else {
			// Check whether BLE is supported on the device.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				UIUtils.showToast(this, getResources().getString(R.string.ble_not_supported));
			}

			if (mBluetoothAdapter == null) {
				UIUtils.showToast(this, getResources().getString(R.string.error_bluetooth_not_supported));
			}
			scanBLE.clearData();
			scanBLE.scanLeDevice(value);
			scanBLE.setOnScanCompleteListener(new ListDeviceScan.OnScanCompleteListener() {

				@Override
				public void onScanComplete(ListDeviceScan.LeDeviceListAdapter mLeDeviceListAdapter) {
					btnScan.setVisibility(View.VISIBLE);
					progressScan.setVisibility(View.GONE);
					mLeDeviceListAD = mLeDeviceListAdapter;
					// The list view's adapter is replaced only when the scan found at least one
					// device.
					if (mLeDeviceListAdapter.getDevice().size() > 0) {
						listDevice.setAdapter(mLeDeviceListAdapter);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			});

		}
	}

	/**
	 * Removing before posting keeps at most one pending mRunable, so repeated calls restart the 30
	 * second window instead of stacking timeouts.
	 */
	private void sendHandlerValidateBand() {

		if (mCancelLoadDataBand != null) {

			mCancelLoadDataBand.removeCallbacks(mRunable);

			mCancelLoadDataBand.postDelayed(mRunable, TIME_WAITING_DATA_FROM_BAND);

		}
		forceCancel = true;
	}

	/**
	 * Acts only while a bind is recorded and clears both flags, so a second call after teardown
	 * does nothing.
	 */
	private void unRegisterService() {
		if (isRegisterService && mServiceConnection != null) {
			if (mBluetoothLeService != null)
				mBluetoothLeService.disconnect();
			unbindService(mServiceConnection);
			// This also drops the receiver's state-change registration from scanDevice.
			unregisterReceiver(mGattUpdateReceiver);
			isRegisterService = false;
			isRegisterState = false;
		}
	}

	/**
	 * onReceive compares against these same literal action strings, so the two must change
	 * together.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private void conectDevice() {
		// The timeout is posted before connecting, so a connect that never answers still ends in
		// onConnectFail.
		sendHandlerValidateBand();

		// If there is no service or connect returns false, failure is reported at once, and the
		// just-posted timeout is removed so it cannot count a second failure.
		if (mBluetoothLeService == null || !mBluetoothLeService.connect(idBand)) {
			mEventBluetooth.onConnectFail();
			if (mCancelLoadDataBand != null) {
				mCancelLoadDataBand.removeCallbacks(mRunable);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			getSlidingMenu().showMenu();
			break;
		case R.id.btn_refresh:
			btnScan.setVisibility(View.GONE);
			progressScan.setVisibility(View.VISIBLE);
			scanDevice(true);
			break;
		case R.id.btn_select:
			// The first press only reveals the list, relabels the button and scans; later presses
			// start pairing with the tapped band.
			if (txtNotice.getVisibility() == View.VISIBLE) {
				txtNotice.setVisibility(View.GONE);
				layoutEnergyBand.setVisibility(View.VISIBLE);
				btnSelect.setText("Select");
				scanDevice(true);
				break;
			} else {
				if (idBand == null || idBand.equals("")) {
					UIUtils.showToast(this, "Please select band");
				} else {
					// Each pairing starts with a fresh retry budget and drops any earlier binding;
					// that leaves isRegisterService false, so the rebind branch below runs.
					countSync = 2;
					unRegisterService();
					if (isRegisterService && mBluetoothLeService != null) {
						mBluetoothLeService.connect(idBand);
					} else {
						Intent gattServiceIntent = new Intent(this, BluetoothService.class);
						isRegisterService = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
						registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
						showDialogLoading();
					}
				}
			}
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * Links the tapped band's address and name to the child's id. With no connection, nothing is
	 * sent, no dialog is shown and the band is not saved.
	 */
	private void doUpdateBandInfor() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_band_update");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(mChildren.getId());
		dataContent.setBandId(idBand);
		dataContent.setBandName(nameBand);
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_UPDATE_BAND_INFO);
			startDataDownLoader(data);
		}
	}

	/**
	 * ExitTask is called before each new POST; the loading dialog shown here is hidden in
	 * onCompleted.
	 */
	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			showDialogLoading();
		}
	}

	@Override
	protected void onPause() {
		// The downloader's task is ended at pause, stop and destroy alike.
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		// A connection still in progress is dropped with its timeout, binding and receiver.
		mCancelLoadDataBand.removeCallbacks(mRunable);
		unRegisterService();
		// Needed only when the receiver was registered from scanDevice and no later
		// unRegisterService removed it.
		if (isRegisterState) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}
}
