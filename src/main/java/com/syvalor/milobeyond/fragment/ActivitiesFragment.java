/*
 * Shows a child's activity chart and badge pages, then connects to a band over Bluetooth LE to
 * refresh today's steps and calories. onCreateView fills the chart from a ChampionActivities
 * object and calls callBluteToothe, which either asks to enable Bluetooth or binds
 * BluetoothService and registers mGattUpdateReceiver. Once the service connects, conectDevice arms
 * a 30-second timeout on mCancelLoadDataBand and calls connect. Broadcasts then drive a chain of
 * reads whose results accumulate in sumSteps and sumKcal, and showBandInfor draws them.
 * unRegistisService undoes the bind and the receiver registration, and onPause, onStop and
 * onDestroy each call it after removing the timeout.
 */
package com.syvalor.milobeyond.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapterfragment.ListBadgesAdapter;
import com.syvalor.milobeyond.deviceband.BluetoothService;
import com.syvalor.milobeyond.deviceband.ResolveData;
import com.syvalor.milobeyond.layouts.CustomizeDialogLoadingDevice;
import com.syvalor.milobeyond.layouts.MyImageViewMyBottle2;
import com.syvalor.milobeyond.model.BadgeData;
import com.syvalor.milobeyond.model.BandDataInDay;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.UIUtils;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class ActivitiesFragment extends Fragment {
    /**
     * Static, so every instance shares it, and each constructor call or restore from arguments
     * overwrites the value.
     */
    private static String bandAddress = "";
	private MyImageViewMyBottle2 drawView;
	private ViewPager pageView;
	private PageIndicator indicator;
	private ImageLoader mImgLoader;
    private ChampionActivities dataAct;
    private ListBadgesAdapter mAdapter;
    private ArrayList<BadgeData> listBadgeData;
	private Children mChildren;
    /**
     * 1000*30 ms is 30 seconds, the watchdog window used by sendHandlerValidateBand.
     */
    public final int TIME_WAITING_DATA_FROM_BAND = 1000*30;
    private static final int BAND_RUN_REAL_TIME = 9;
    private final int REQUEST_CODE_ALLOW_BLUETOOTH = 22;
    public BluetoothService mBluetoothLeService;
    private boolean isRegisterService = false;
	/**
	 * Today's running totals: a full read sets them, then real-time data or per-record data raises
	 * them.
	 */
	private float sumSteps, sumKcal;
	/**
	 * Set to true each time the watchdog is armed, and cleared by every broadcast the receiver
	 * gets. If it is still true when the runnable fires, no broadcast arrived within the window.
	 */
	private boolean forceCancel = false;
	/**
	 * Counts broadcasts with id 67, and is reset to 0 once it passes 95.
	 */
	private int counterTimeData = 0;
	private Handler mCancelLoadDataBand = new Handler();
	/**
	 * If no broadcast cleared forceCancel since the last arming, the connection is reported as
	 * failed. Otherwise the runnable re-arms itself, so the watchdog keeps running while data
	 * keeps arriving.
	 */
	private Runnable mRunable = new Runnable() {

		@Override
		public void run() {
			if (forceCancel) {
				mEventBluetooth.onConnectFail();
			} else {
				if (mCancelLoadDataBand != null) {
					sendHandlerValidateBand();
				}
			}
		}
	};
	
	/**
	 * Registered on the service in onServiceConnected. The timeout runnable and conectDevice also
	 * call it directly.
	 */
	private BasicActivity.StatusBluetooth mEventBluetooth = new BasicActivity.StatusBluetooth() {

		@Override
		public void onDisconect() {
			if (mCancelLoadDataBand != null) {
				// Stops a pending timeout so it cannot report onConnectFail after the disconnect
				// has already been reported.
				mCancelLoadDataBand.removeCallbacks(mRunable);
			}
			((ChampionsActivity)getActivity()).hideDialogLoading();
			BasicActivity.showMessageErrorParing = true;
			UIUtils.showToast(getActivity(), "Band is disconecting, please try again!");
		}

		@Override
		public void onConnect() {

		}

        @Override
        public void onConnectFail() {
        	// Unbinds and unregisters first, so a later callBluteToothe starts from a clean,
        	// unbound state.
        	unRegistisService();
        	((ChampionsActivity)getActivity()).hideDialogLoadingDevice();
        	UIUtils.showToast(getActivity(), "Band is disconecting, please try again!");
        }
	};
	
	/**
	 * For re-creation by the framework: onCreateView then reads the address and data from the
	 * arguments.
	 */
	public ActivitiesFragment() {
	}

	/**
	 * The badge list is taken from data here, so data must not be null. Both are kept in the
	 * arguments too.
	 */
	public ActivitiesFragment(String banAddress, ChampionActivities data) {
		// Set before onCreateView runs, so a fragment made this way skips decoding the arguments.
		bandAddress = banAddress;
		dataAct = data;
		listBadgeData = data.getList_badges();
		Bundle args = new Bundle();
		args.putString("bandAddress", banAddress);
		// Stored as JSON, so a re-created fragment can rebuild the object with Gson in
		// onCreateView.
		args.putString("dataAct", PreferenceManager.getJsonFromObject(data));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_activities, container, false);
		// A null dataAct means the no-argument constructor built this instance, so the address and
		// data come back from the arguments.
		if (dataAct == null) {
			bandAddress = getArguments().getString("bandAddress");
			dataAct = new Gson().fromJson(getArguments().getString("dataAct"), ChampionActivities.class);
			listBadgeData = dataAct.getList_badges();
		}
		
		// The host must be a ChampionsActivity; any other host makes this cast throw
		// ClassCastException.
		mChildren = ((ChampionsActivity)getActivity()).mChildren;
		 
		drawView = (MyImageViewMyBottle2) rootView.findViewById(R.id.drawChart);
		drawView.changeValueSlider(dataAct.getStatge()); 
		//Vi pager & indicator
		pageView = (ViewPager) rootView.findViewById(R.id.pager);
		indicator = (PageIndicator) rootView.findViewById(R.id.indicator);
		// A null list is replaced with an empty one, so the adapter never gets null, and the pager
		// is hidden when there are no badges.
		if (listBadgeData == null || listBadgeData.size() == 0) {
			listBadgeData = new ArrayList<BadgeData>();
			pageView.setVisibility(View.GONE);
		} else {
			pageView.setVisibility(View.VISIBLE);
		} 
		
		mAdapter = new ListBadgesAdapter(getChildFragmentManager(), listBadgeData);
		pageView.setAdapter(mAdapter);
		indicator.setViewPager(pageView);
		
		Button btnPrevious = (Button) rootView.findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps around: at position 0 it jumps to the last badge page.
				if (pageView.getCurrentItem() > 0) {
				pageView.setCurrentItem(pageView.getCurrentItem()-1,true);
				} else {
					pageView.setCurrentItem(pageView.getAdapter().getCount() - 1, true);
				} 
			}
		});
		
		Button btnNext = (Button) rootView.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps around to position 0 after the last badge page.
				if (pageView.getCurrentItem() < pageView.getAdapter().getCount() - 1) {
				pageView.setCurrentItem(pageView.getCurrentItem()+1,true);
				} else {
					pageView.setCurrentItem(0, true);
				} 
			}
		});
		
		// Fills all three chart periods from the server data. showBandInfor later overwrites only
		// the today values with band data.
		drawView.setDataForChartToday(dataAct.getPercentage().getToday(), dataAct.getEnergy().getToday(), dataAct.getStep().getToday());
		drawView.setDataForChartThisWeek(dataAct.getPercentage().getThis_week(), dataAct.getEnergy().getThis_week(), dataAct.getStep().getThis_week());
		drawView.setDataForChartTotal(dataAct.getPercentage().getTotal(), dataAct.getEnergy().getTotal(), dataAct.getStep().getTotal());
		
		
		mImgLoader = ImageLoader.getInstance();
		// The avatar loads asynchronously. Only a successful load sets it and redraws the chart; a
		// failure or cancellation leaves the chart without an avatar.
		mImgLoader.loadImage(PreferenceManager.getKidSelectedInfo().getCustomAvatarBody(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				drawView.setKidAvatar(new BitmapDrawable(drawView.getResources(), loadedImage));
				drawView.invalidate();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		((ChampionsActivity)getActivity()).showDialogLoading();
		// The loading dialog shown just above is hidden when data with id 7 arrives or when the
		// service disconnects.
		callBluteToothe();
		
		return rootView;
	}
	
	/**
	 * Takes one of three paths. If Bluetooth is off, it asks the user to turn it on and binds
	 * nothing. If the device lacks BLE, it shows a toast. Otherwise it shows the device dialog and
	 * binds the service.
	 */
	public void callBluteToothe() {
		final BluetoothManager bluetoothManager =
	            (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
	    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
	    // Ensures Bluetooth is available on the device and it is enabled. If not,
	    // displays a dialog requesting user permission to enable Bluetooth.
	    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()
	    		&& !bluetoothManager.getAdapter().isEnabled()) {
	    	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    	// Request code 22; the bind is not started on this path.
	    	startActivityForResult(enableBtIntent, REQUEST_CODE_ALLOW_BLUETOOTH);
	    } else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            UIUtils.showToast(getActivity(), getString(R.string.ble_not_supported));
        } else {
        	// Clears any earlier binding first, which leaves isRegisterService false so the bind
        	// below runs.
        	unRegistisService();
        	((ChampionsActivity)getActivity()).showDialogLoadingDevice(new CustomizeDialogLoadingDevice.onCancelDialog() {
    			
    			@Override
    			public void OnCancel() {
    				// Cancelling the device dialog stops the watchdog and unbinds, so no failure
    				// toast follows the cancel.
    				if (mCancelLoadDataBand != null && mRunable != null) {
        				mCancelLoadDataBand.removeCallbacks(mRunable);
        			}
    				unRegistisService();
    			}
    		});
        	if (!isRegisterService || mBluetoothLeService == null) {
                Intent gattServiceIntent = new Intent(getActivity(), BluetoothService.class);
                // isRegisterService holds bindService's result. The receiver is registered either
                // way, and unRegistisService only undoes both when that result was true.
                isRegisterService = getActivity().bindService(gattServiceIntent, mServiceConnection, 
                		BluetoothService.BIND_AUTO_CREATE);
                getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
        }
	}
	
	/**
	 * The isRegisterService guard makes repeated calls harmless, so onPause, onStop and onDestroy
	 * can all call this method while it unbinds only once. Unregistering a receiver that is not
	 * registered would throw IllegalArgumentException.
	 */
	private void unRegistisService() {
		if (isRegisterService && mServiceConnection != null) {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
			}
            getActivity().unbindService(mServiceConnection);
        	getActivity().unregisterReceiver(mGattUpdateReceiver);
            isRegisterService = false;
        }
	}
	
	public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast to LocalBinder works only because the service runs in this process and
            // returns that binder type.
            mBluetoothLeService = ((BluetoothService.LocalBinder) service).getService();
            mBluetoothLeService.registerEventStatusBluetooth(mEventBluetooth);
            // A failed initialize is only logged; the connect attempt still follows.
            if (!mBluetoothLeService.initialize()) {
                Log.e("SACHINTAG", "Unable to initialize Bluetooth");
            }
            
            Log.i("SACHINTAG", "initialized Bluetooth");
            // Connects to the band.
            conectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            mEventBluetooth.onDisconect();
        }
    };
    
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any broadcast proves the band is answering, so clearing this stops the next watchdog
            // tick from reporting a failure.
            forceCancel = false;
            
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                if (mBluetoothLeService != null) {
                	((ChampionsActivity)getActivity()).hideDialogLoadingDevice();
                    // Requests read 7, whose data the id 7 branch below handles.
                    mBluetoothLeService.read(7,0);
                } else {
                	Log.i("SACHINTAG", "mBluetoothLeService is null:");
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                int id = intent.getExtras().getInt("com.example.bluetooth.le.EXTRA_ID");
                if (id == BluetoothService.ID_BAND_UNREACHABLE) {
                	UIUtils.showToast(getActivity(),getResources()
							.getString(R.string.activites_analysis_do_not_connect_device));
                } else if (id == BAND_RUN_REAL_TIME) {
                	// Accepts real-time values only when steps or calories exceed the current
                	// totals. For example, with sumSteps 1200 and unchanged calories, a real-time
                	// reading of 1180 steps is ignored. If steps rise, both values are replaced
                	// even when calories drop.
                	if (ResolveData.stepsRealTime > sumSteps || ResolveData.caloriesRealTime > sumKcal) {
                    	sumSteps = ResolveData.stepsRealTime;
                    	sumKcal = ResolveData.caloriesRealTime;
                    	showBandInfor();
                	}
                	
                } else if (id == 7) {
                	((ChampionsActivity)getActivity()).hideDialogLoading();
                	// Replaces the totals rather than adding to them, then starts real-time reads.
                	sumSteps = ResolveData.steps;
                	sumKcal = ResolveData.calories;
                	showBandInfor();
                	//Run realtime
                	mBluetoothLeService.read(BAND_RUN_REAL_TIME,0);
                } else if (id == 67) {
                	byte[] byteDT = intent.getExtras().getByteArray(
                            "com.example.bluetooth.le.EXTRA_DATA_BYTE");
                	counterTimeData++;
                	// A record is added when its second byte is -16 or the counter is at most 95.
                	// At count 96 with any other second byte, the record is dropped and the
                	// counter resets to 0, so the next record counts as 1 and is accepted again.
                	if (byteDT != null && (byteDT[1] == -16 || counterTimeData <= 95)) {
                    	BandDataInDay obj = new BandDataInDay(
                    			byteDT);
                    	sumSteps += obj.getSteps();
                    	sumKcal += obj.getCalories();
                    	showBandInfor();
                	}
                	else if (counterTimeData > 95) {
                		if (counterTimeData > 95) {
                			counterTimeData =0;
                		}
                	}
                	
                } 
            }
        }
    };

    /**
     * Matches exactly the four action strings that onReceive compares against.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
    
    /**
     * Arms the watchdog before connecting. If the service is missing or connect returns false, it
     * reports failure at once and removes the timeout it just armed.
     */
    private void conectDevice() {
		sendHandlerValidateBand();
		if (mBluetoothLeService == null
 || !mBluetoothLeService.connect(bandAddress)) {
			mEventBluetooth.onConnectFail();
			if (mCancelLoadDataBand != null) {
				mCancelLoadDataBand.removeCallbacks(mRunable);
			}
		}
	}
    
    private void sendHandlerValidateBand() {
		if (mCancelLoadDataBand != null) {
			mCancelLoadDataBand.removeCallbacks(mRunable);
			mCancelLoadDataBand.postDelayed(mRunable, TIME_WAITING_DATA_FROM_BAND);
		}
        // Set after posting; the first broadcast that arrives clears it again.
        forceCancel = true;
	}
	
	public void showBandInfor() {
		// Percent of the recommended daily steps for the child's gender. For example, 3000 steps
		// against 6000 gives 50.
		int percent = (int) ((sumSteps / PreferenceManager.getRecomandStepByGender(mChildren.getGender())) * 100);
                
        // Calories are drawn divided by 100, so 250 becomes 2.5.
        drawView.setDataForChartToday(percent, sumKcal/100f, (int)sumSteps);
	}
	
	/**
	 * Returns the percentage as text with a floor of 1. Max 0 gives "1"; max 200 with value 1
	 * gives 0, raised to "1"; value 150 gives "75".
	 */
	public String getValuePercent(int max, float value) {
    	if (max == 0) return "1";
    	int persentCompleted = (int) ((value * 100) / max );
    	if (persentCompleted == 0) {
    		persentCompleted = 1;
    	}
    	return new StringBuilder().append(persentCompleted).toString();
    }
    
    /**
     * Converts a percent to degrees of a full circle, so 25 becomes 90.
     */
    public float getAngelPercent(int percent) {
    	return percent * 3.6f;
	}
	@Override
	public void onPause() {
		// onStop and onDestroy repeat these two steps; the guard in unRegistisService makes the
		// repeats do nothing.
		mCancelLoadDataBand.removeCallbacks(mRunable);
		unRegistisService();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		mCancelLoadDataBand.removeCallbacks(mRunable);
		unRegistisService();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		mCancelLoadDataBand.removeCallbacks(mRunable);
		unRegistisService();
		super.onDestroy();
	}
}
