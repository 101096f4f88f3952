/*
 * Shows one child's profile to the parent and drives the band-to-server sync from it. Server calls
 * are JSON posts through one DataDownloader whose listener branches on the request type: a
 * kid-detail reply fills the layout, a sync reply chains to the dashboard request, and that reply
 * stores champion data and opens ChampionsActivity. The mom dashboard button binds
 * BluetoothService and registers a broadcast receiver, and each band reply triggers the next read,
 * ending in per-day detail records. A Handler watchdog fails the attempt after a silence, and the
 * shared counters and lists must be reset before each new bind.
 */
package com.syvalor.milobeyond.activityforMom;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.activityforKid.SeesionKidHomeActivity;
import com.syvalor.milobeyond.deviceband.BluetoothService;
import com.syvalor.milobeyond.deviceband.ResolveData;
import com.syvalor.milobeyond.deviceband.TransmitData;
import com.syvalor.milobeyond.layouts.CustomizeDialogDeleteChild;
import com.syvalor.milobeyond.layouts.CustomizeDialogLoadingDevice;
import com.syvalor.milobeyond.layouts.MyDialogMileStoneGet;
import com.syvalor.milobeyond.model.BandDataInDay;
import com.syvalor.milobeyond.model.BandDateData;
import com.syvalor.milobeyond.model.BandDevice;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.ChampionReward;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;

public class KidProfileActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * One downloader serves every request on this screen; onCompleted tells replies apart only by
	 * the RequestData type passed back as the key, and always ends by hiding the loading dialog,
	 * whether the reply succeeded, failed with a message, or failed with none.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					GenericResponse gr = GenericResponse.parse(result);
					// A reply counts only when the raw string is non-null, it parses, and
					// isSucceedWithZeroValue holds; anything else falls to the toast branch, which
					// shows the server message only if one exists.
					if (result != null && gr != null && gr.isSucceedWithZeroValue()) {
						if (type == RequestDataFactory.ACTION_MOM_GET_KID_DETAIL) {
							// The fetched child replaces the one passed in the intent, and its
							// band id becomes bandAddress before initLayout, which uses it to show
							// or hide the mom dashboard button.
							mChildren = gr.getData().getKidData();
							bandAddress = mChildren.getBandId();
							initLayout();
						} else if (type == RequestDataFactory.ACTION_MOM_CHAMPION_GET) {
							// Champion data is saved to preferences as JSON before
							// ChampionsActivity starts, so that screen can read it from there;
							// only bandAddress travels as an extra.
							dataAct = gr.getData().getChampion_activity();
							dataNutrition = gr.getData()
									.getChampion_nutrition();
							dataReward = gr.getData().getChampion_reward();
							dataAct.setList_badges(dataReward.getBadges()
									.getTotalType().getList_badges());
							// The activity object also carries the reward badges and the kid stage
							// parsed from its string form, e.g. "2" becomes 2; a non-numeric stage
							// throws NumberFormatException here.
							dataAct.setStatge(Integer.parseInt(gr.getData()
									.getKid_stage()));
							PreferenceManager.setActivitiesInfo(PreferenceManager
									.getJsonFromObject(dataAct));
							PreferenceManager.setNutritionInfo(PreferenceManager
									.getJsonFromObject(dataNutrition));
							PreferenceManager.setRewardInfo(PreferenceManager
									.getJsonFromObject(dataReward));
							Intent i = new Intent(KidProfileActivity.this,
									ChampionsActivity.class);
							i.putExtra("bandAddress", bandAddress);
							startActivity(i);
							overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);

						} else if (type == RequestDataFactory.ACTION_KID_SYNC_BAND) {
							// A successful sync (21) saves the sync date, so the next maxDataLoad
							// counts from now, and chains into the dashboard request (17), which
							// then opens ChampionsActivity.
							PreferenceManager.setLastDaySync(PreferenceManager
									.getKidSelectedInfo().getId(), PreferenceManager
									.getCurrentDateTime());
							loadChampion();
						} else if (type == RequestDataFactory.ACTION_MOM_DELETE_KID) {
							// A successful delete returns to the kid list in mom mode, the same
							// target the back button uses.
							Intent i = new Intent(KidProfileActivity.this,
									AllKidActivity.class);
							i.putExtra("type_show", "mom");
							startActivity(i);
							overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);
						} else if (type == RequestDataFactory.ACTION_KID_GET_MILE_STONE) {
							// With status 1 a milestone dialog showing the thumbnail comes first
							// and the kid home opens only when the dialog reports 2; any other
							// successful status opens the kid home directly.
							if(gr.getStatus() == 1){
								Log.d("result", result);
								String imgData = gr.getData().getKidData()
										.getThumbnail_url();
								MyDialogMileStoneGet dialogMile = new MyDialogMileStoneGet(
										KidProfileActivity.this, imgData,
										new MyDialogMileStoneGet.OnMyDismis() {

											@Override
											public void MyDismiss(int what) {
												if (what == 2) {
						
													// typeSignIn is a static on PreferenceManager, so
													// the value set here is seen by any code that reads
													// it afterwards.
													PreferenceManager.typeSignIn = "kid";
													Intent intent = new Intent(
															KidProfileActivity.this,
															SeesionKidHomeActivity.class);
													startActivity(intent);
													overridePendingTransition(
															R.anim.fadein, R.anim.fadeout);
												}
											}
										});
								dialogMile.show();
							}else{
							PreferenceManager.typeSignIn = "kid";
							Intent intent = new Intent(KidProfileActivity.this,
									SeesionKidHomeActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.fadein, R.anim.fadeout);
							}
						}
					} else if(gr != null && gr.getMessage() != null){
						UIUtils.showToast(KidProfileActivity.this, gr.getMessage());
					}
					hideDialogLoading();
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}
			});
	/**
	 * Number of days read from the band; 5 until initLayout derives it from the last sync date,
	 * and it bounds both the goal loop and the detail loop in the receiver.
	 */
	private int maxDataLoad = 5;
	private Children mChildren;
	private Button btnEdit, btnDel;
	private ImageView imgAvatar;
	private TextView tvName, tvYearsOld, tvWeight, tvHeight, tvGrade, tvBMI;
	/**
	 * Empty means no band is linked; initLayout hides the mom dashboard button in that case.
	 */
	private String bandAddress = "";
	private float sumKcal, sumSteps;
	private ImageView btnNewBand, btnMomDB, btnKidDb;
	public static final String EXTRA_CHILD_INFO = "extra_child_info";
	private final int REQUEST_CODE_ALLOW_BLUETOOTH = 22;
	private boolean isRegisterService = false, forceCancel = false,
			isSelectNewDevice = false;
	public BluetoothService mBluetoothLeService;
	/**
	 * Milliseconds between watchdog checks; postDelayed takes its delay in milliseconds, so this
	 * is 10 s.
	 */
	public final int TIME_WAITING_DATA_FROM_BAND = 10000;
	/**
	 * Read ids passed to BluetoothService.read and echoed back as EXTRA_ID; the receiver uses them
	 * to pick the next read. The chain runs 2, 11, 1, then 8 once per day, then 67 for each day's
	 * details.
	 */
	private static final int BAND_SUBMIT_CHILD_INFOR = 2;
	private static final int BAND_GET_DATE_DETAIL_96 = 67;
	private static final int BAND_RUN_REAL_TIME = 9;
	private static final int BAND_SUBMIT_TARGET_STEPS = 11;
	private static final int BAND_GET_DATE_GOAL = 8;
	private static final int BAND_GET_DATE_INFOR = 7;
	/**
	 * Id that makes the receiver resend child info with fixed height and weight values.
	 */
	public static final int BAND_ERROR_LIMIT_WEIGHT_HEIGHT = -126;
	private JsonInfoUsing dataPost;
	private BandDevice mBandDevice;
	/**
	 * Progress through the read chain: counterDayGoalData counts goal days read, counterDayData is
	 * the day whose detail is being read, and counterTimeData counts detail records received for
	 * that day.
	 */
	private int counterTimeData = 0, counterDayData = 0, counterDayGoalData = 0;
	/**
	 * Filled by the receiver and sent by doSyncData: mListBandDay holds one BandDateData per day,
	 * created when its goal arrives, and mDataInfor96AllBand holds every detail record in arrival
	 * order.
	 */
	private ArrayList<BandDataInDay> mDataInfor96AllBand;
	private ArrayList<BandDateData> mListBandDay;
	/**
	 * Request code for ChooseBandActivity; onActivityResult acts on it only with RESULT_OK.
	 */
	private static int REQUEST_BAND = 0;
	private ImageButton btnMenu;
	/**
	 * Set once the last day's detail is read; while false, a disconnect or connect failure offers
	 * to pick a new band.
	 */
	private boolean loadingFinish = false;
	/**
	 * Posts mRunable as the connection watchdog; see sendHandlerValidateBand.
	 */
	private Handler mCancelLoadDataBand = new Handler();
	private ChampionActivities dataAct;
	private ChampionNutrition dataNutrition;
	private ChampionReward dataReward;


	// Implements callback methods for service events.
	public ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The status callback is handed to the service before conectDevice, which itself
			// reports failure through mEventBluetooth.
			mBluetoothLeService = ((BluetoothService.LocalBinder) service)
					.getService();
			mBluetoothLeService.registerEventStatusBluetooth(mEventBluetooth);
			if (!mBluetoothLeService.initialize()) {
				Log.e("BLETAG", "Unable to initialize Bluetooth");
			}
			Log.i("BLETAG", "initialized Bluetooth");
			// Connecting right after the bind starts the read chain, because the connected
			// broadcast sends the child info.
			conectDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			// Losing the service runs the same path as a band disconnect.
			mEventBluetooth.onDisconect();
		}
	};

	private StatusBluetooth mEventBluetooth = new StatusBluetooth() {

		@Override
		public void onDisconect() {
			// Stops the watchdog so it does not also report a connect failure after this
			// disconnect.
			if (mCancelLoadDataBand != null)
				mCancelLoadDataBand.removeCallbacks(mRunable);
			hideDialogLoading();
			BasicActivity.showMessageErrorParing = true;
			// Once loadingFinish is set the disconnect passes silently; during a read the user is
			// offered ChooseBandActivity, and answer 1 opens it with the child JSON for a
			// REQUEST_BAND result.
			if (!loadingFinish) {
				UIUtils.showToast(KidProfileActivity.this,
						"Band is disconecting, please try again!");
				CustomizeDialogDeleteChild dilog = new CustomizeDialogDeleteChild(
						KidProfileActivity.this,
						new CustomizeDialogDeleteChild.OnMyDismis() {

							@Override
							public void MyDismiss(int what) {
								if (what == 1) {
									Intent intent = new Intent(
											KidProfileActivity.this,
											ChooseBandActivity.class);
									intent.putExtra(
											EXTRA_CHILD_INFO,
											PreferenceManager
													.getJsonFromObject(mChildren));
									
									startActivityForResult(intent, REQUEST_BAND);
									overridePendingTransition(R.anim.fadein,
											R.anim.fadeout);
								}
							}
						});
				dilog.setMessage("Do you want select new band ?");
				dilog.show();
			}
		}

		@Override
		public void onConnect() {

		}

		@Override
		public void onConnectFail() {
			// Unbinding first means a retry from the mom dashboard button binds anew and takes the
			// branch that resets counters and lists.
			unRegistisService();
			hideDialogLoadingDevice();
			if (!loadingFinish) {
				UIUtils.showToast(KidProfileActivity.this,
						"Cannot find band device, please try again!");
				CustomizeDialogDeleteChild dilog = new CustomizeDialogDeleteChild(
						KidProfileActivity.this,
						new CustomizeDialogDeleteChild.OnMyDismis() {

							@Override
							public void MyDismiss(int what) {
								if (what == 1) {
									Intent intent = new Intent(
											KidProfileActivity.this,
											ChooseBandActivity.class);
									intent.putExtra(
											EXTRA_CHILD_INFO,
											PreferenceManager
													.getJsonFromObject(mChildren));
									
									startActivityForResult(intent, REQUEST_BAND);
									overridePendingTransition(R.anim.fadein,
											R.anim.fadeout);
								}
							}
						});
				dilog.setMessage("Do you want select new band ?");
				dilog.show();
			}
		}

	};
	public DisplayImageOptions options;

	public ImageLoader mImgLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = PreferenceManager.getUserInfo();

		Bundle bd = getIntent().getExtras();
		// doLoadKidDetail below needs mChildren, so this Gson JSON extra is a precondition of
		// opening the screen.
		if (bd != null && bd.containsKey(EXTRA_CHILD_INFO)) {
			String childJson = bd.getString(EXTRA_CHILD_INFO);
			Gson gson = new Gson();
			mChildren = gson.fromJson(childJson, Children.class);
		}
		setSlidingActionBarEnabled(true);
		setContentView(R.layout.screen_kid_profile);
		mImgLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and decoded as ARGB_4444, which uses two bytes
		// per pixel against four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();
		// onResume sends the same request again, so on first start the detail is requested twice
		// in a row; startDataDownLoader calls ExitTask before each post.
		doLoadKidDetail();
	}

	@Override
	protected void onResume() {
		doLoadKidDetail();
		super.onResume();
	}

	/**
	 * Posts mom_kid_edit_get for mChildren's id; with no connection nothing is sent and no loading
	 * dialog appears, since startDataDownLoader is what shows it.
	 */
	public void doLoadKidDetail() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_kid_edit_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(mChildren.getId());
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_MOM_GET_KID_DETAIL);
			startDataDownLoader(data);
		}
	}
	/**
	 * Asks for the dashboard data behind ChampionsActivity; it is called only from the sync reply,
	 * and its own reply is handled by the ACTION_MOM_CHAMPION_GET branch.
	 */
	private void loadChampion(){
		dataPost = new JsonInfoUsing();
		
		dataPost.setAction("mom_kid_dashboard_get");
		
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(mChildren.getId());
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_MOM_CHAMPION_GET);
			startDataDownLoader(data);
		}
	}

	/**
	 * Uploads the lists read from the band for the kid stored as selected in preferences rather
	 * than mChildren. The loading dialog is shown first and hidden here when offline, because no
	 * reply would come to hide it.
	 */
	private void doSyncData() {
		showDialogLoading();
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_kid_data_sync");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
		dataContent.setListHistoryData(mListBandDay);
		dataContent.setListBandData(mDataInfor96AllBand);
		dataContent.setPlatform("Android");
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			// These logs read entry 0 of the history list, so at least one day's goal must have
			// been read before the upload.
			Log.d("dataPost",
					String.valueOf(dataPost.getData().getListHistoryData()
							.get(0).getTotalCalories()));
			Log.d("dataPost",
					String.valueOf(dataPost.getData().getListHistoryData()
							.get(0).getTotalSteps()));
			Log.d("dataPost", String.valueOf(dataPost.getData()
					.getListHistoryData().get(0).getPercent()));
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_SYNC_BAND);
			startDataDownLoader(data);

		} else {
			hideDialogLoading();
		}
	}

	/**
	 * Milestone request behind the kid dashboard button; its reply decides whether a milestone
	 * dialog comes before the kid home.
	 */
	private void doLoadMile() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_milestone_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_MILE_STONE);
			startDataDownLoader(data);
		}
	}

	/**
	 * Called only after the delete dialog returns 1; the success reply opens the kid list.
	 */
	public void doDeltetKid(String kidId) {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_kid_delete");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(kidId);
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_MOM_DELETE_KID);
			startDataDownLoader(data);
		}
	}

	/**
	 * Rebinds every view and listener, so calling it again after each detail reply or band choice
	 * refreshes the whole screen.
	 */
	private void initLayout() {
		
		btnMomDB = (ImageView) findViewById(R.id.btn_go_momdashboard);
		btnMomDB.setOnClickListener(this);
		btnNewBand = (ImageView) findViewById(R.id.btn_setup_energy_band);
		btnNewBand.setOnClickListener(this);
		btnKidDb = (ImageView) findViewById(R.id.btn_go_kiddashboard);
		btnKidDb.setOnClickListener(this);		
		ImageView imgBack = (ImageView) findViewById(R.id.btn_back);
		imgBack.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.img_temp_btn);
		imgBack.setOnClickListener(this);
		// The temporary button shows the selected kid's avatar head from preferences, while
		// img_avatar below shows mChildren's picture.
		mImgLoader.displayImage(PreferenceManager.getKidSelectedInfo()
				.getCustomAvatarHead(), imgBack, options);

		btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);

		btnDel = (Button) findViewById(R.id.btn_delete);
		btnDel.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.txt_name);

		tvName.setText(mChildren.getName());
		tvYearsOld = (TextView) findViewById(R.id.txt_years_old);

		tvYearsOld.setText(PreferenceManager.getAgeFromFormat_yyyyMMdd(mChildren.getDob()) + " years old");
		tvWeight = (TextView) findViewById(R.id.edt_weight);
		tvWeight.setText(String.valueOf(mChildren.getWeight()));
		tvHeight = (TextView) findViewById(R.id.edt_height);
		tvHeight.setText(String.valueOf(mChildren.getHeight()));
		tvGrade = (TextView) findViewById(R.id.edt_grade);
		tvGrade.setText(String.valueOf(mChildren.getGrade()));

		tvBMI = (TextView) findViewById(R.id.edt_bmi);
		// BMI is shown with two decimals, e.g. 18.456 becomes "18.46".
		tvBMI.setText(String.valueOf(String.format("%.02f",Float.valueOf(mChildren.getBMI()))));
		if (!bandAddress.equals("")) {
			btnMomDB.setVisibility(View.VISIBLE);
		} else {
			btnMomDB.setVisibility(View.GONE);
		}
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);

		mImgLoader.displayImage(mChildren.getPicture(),
				 imgAvatar, options);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		// Each call attaches a fresh BandDevice with empty lists to the child, so band reads after
		// this start from nothing; the detail list is a separate new list held only by this
		// activity.
		mBandDevice = mChildren.getDeviceSync();
		mBandDevice = new BandDevice();
		mChildren.setDeviceSync(mBandDevice);
		mListBandDay = mBandDevice.getAlldateData();
		mListBandDay = new ArrayList<BandDateData>();
		mBandDevice.setAlldateData(mListBandDay);
		mDataInfor96AllBand = mBandDevice.getListInfoTimeAct();
		mDataInfor96AllBand = new ArrayList<BandDataInDay>();
		counterDayData = 0;
		counterTimeData = 0;
		String dateString = PreferenceManager.getCurrentDateTime();
		// Days to read span the last sync date to now; a count other than 5 gets one added, e.g. 2
		// becomes 3 so days 0, 1 and 2 are read, while 5 stays 5.
		maxDataLoad = PreferenceManager.getCountDatBetWeekTwoDat(
				PreferenceManager.getLastDaySync(PreferenceManager
						.getKidSelectedInfo().getId()), dateString);
		if (maxDataLoad != 5) {
			maxDataLoad++;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent i = new Intent(this, AllKidActivity.class);
			i.putExtra("type_show", "mom");
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.btn_menu:
			getSlidingMenu().showMenu();
			break;

		case R.id.btn_edit:
			if (mChildren != null) {
				// Opens AddKidActivity in modify mode with the current child as JSON.
				StartAddKidPage(true, PreferenceManager
						.getJsonFromObject(mChildren));
			}
			break;
		case R.id.btn_delete:
			CustomizeDialogDeleteChild dialogDel = new CustomizeDialogDeleteChild(
					this, new CustomizeDialogDeleteChild.OnMyDismis() {

						@Override
						public void MyDismiss(int what) {
							if (what == 1) {
								doDeltetKid(mChildren.getId());
							}
						}
					});
			dialogDel.show();
			break;

		case R.id.btn_setup_energy_band:

			Intent intent = new Intent(this, ChooseBandActivity.class);
			intent.putExtra(EXTRA_CHILD_INFO,
					PreferenceManager.getJsonFromObject(mChildren));
			startActivityForResult(intent, REQUEST_BAND);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;
		case R.id.btn_go_momdashboard:
			// Ensures Bluetooth is available on the device and it is enabled.
			// If not,
			// displays a dialog requesting user permission to enable Bluetooth.
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			// Only a present but disabled adapter triggers the enable prompt; a null adapter falls
			// through to the BLE feature check.
			if (bluetoothAdapter != null
					&& !bluetoothAdapter.isEnabled()
					&& !bluetoothManager.getAdapter().isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent,
						REQUEST_CODE_ALLOW_BLUETOOTH);
			} else {
				// Ensures BLE is supported on the device.
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					UIUtils.showToast(this, getString(R.string.ble_not_supported));
				} else {
					// Any earlier binding is dropped first so the new attempt gets a fresh service
					// connection and receiver.
					unRegistisService();
					// Cancelling the device dialog stops the watchdog and unbinds, which also
					// unregisters the receiver while bound.
					showDialogLoadingDevice(new CustomizeDialogLoadingDevice.onCancelDialog() {

						@Override
						public void OnCancel() {

							if (mCancelLoadDataBand != null &&  mRunable != null)
							mCancelLoadDataBand.removeCallbacks(mRunable);
							unRegistisService();
						}
					});
					if (isRegisterService && mBluetoothLeService != null) {
						conectDevice();
					} else {
						// Counters, lists and loadingFinish restart for each new bind, so a read
						// after a failed read or upload starts from empty lists.
						counterDayData = 0;
						counterDayGoalData = 0;
						counterTimeData = 0;
						mListBandDay.clear();
						mDataInfor96AllBand.clear();
						loadingFinish = false;
						Intent gattServiceIntent = new Intent(this,
								BluetoothService.class);
						// isRegisterService records whether the bind succeeded, and
						// unRegistisService relies on it to unbind and unregister only once.
						isRegisterService = bindService(gattServiceIntent,
								mServiceConnection,
								BIND_AUTO_CREATE);
						registerReceiver(mGattUpdateReceiver,
								makeGattUpdateIntentFilter());
					}
				}
			}
			break;
		case R.id.btn_go_kiddashboard:
			// The kid dashboard goes through the milestone request rather than opening directly.
			doLoadMile();
			
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A band picked in ChooseBandActivity replaces bandAddress and the layout is rebuilt,
		// which shows the mom dashboard button once the address is non-empty.
		if (resultCode == RESULT_OK && requestCode == REQUEST_BAND) {
			bandAddress = data.getStringExtra("bandAddress");
			initLayout();
		} 
	}

	/**
	 * Teardown used by cancel, connect failure, finished read and onDestroy; the isRegisterService
	 * guard makes later calls do nothing beyond zeroing counterTimeData.
	 */
	private void unRegistisService() {
		counterTimeData = 0;
		if (isRegisterService && mServiceConnection != null) {
			if (mBluetoothLeService != null)
				mBluetoothLeService.disconnect();
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			isRegisterService = false;
		}
	}

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Every broadcast from the service clears forceCancel, which is what keeps the
			// watchdog from failing the attempt; see mRunable.
			forceCancel = false;

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// connected to a GATT server: send the child's personal info.

				if (mBluetoothLeService != null) {
					byte strideLength;
					// Gender "1" sends 1 and stride mode 1; any other value sends 0 and mode 2.
					// Height is sent as the string times 100, e.g. "1.2" gives 120.
					if (mChildren.getGender().equals("1")) {
						TransmitData.setPersonalInfo[0] = 1;
						strideLength = (byte) PreferenceManager
								.getStrideLength(1,Float.parseFloat(mChildren.getHeight()) * 100);
					} else {
						TransmitData.setPersonalInfo[0] = 0;
						strideLength = (byte) PreferenceManager
								.getStrideLength(2,Float.parseFloat(mChildren.getHeight()) * 100);
					}
					// The step goal is stored on TransmitData here, before the target-steps read
					// that follows the child-info answer.
					TransmitData.setDataGoald = PreferenceManager
							.getRecomandStepByGender(mChildren.getGender());

					TransmitData.setPersonalInfo[1] = (byte) PreferenceManager
							.getAgeFromFormat_yyyyMMdd(mChildren.getDob());
					TransmitData.setPersonalInfo[2] = (byte) (Float
							.parseFloat(mChildren.getHeight()) * 100);
					TransmitData.setPersonalInfo[3] = (byte) Float
							.parseFloat(mChildren.getWeight());
					TransmitData.setPersonalInfo[4] = strideLength;
					// Child info goes out through the service's read with id 2, and the answer
					// with that id moves the chain to target steps.
					mBluetoothLeService.read(
							BAND_SUBMIT_CHILD_INFOR, -1);
				} else {
					Log.i("BLETAG", "mBluetoothLeService is null:");
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// nothing to do on disconnect

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// discovered GATT services
				Log.i("BLETAG", "mBluetoothLeService is DISCOVERED:");
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// received data from the device. This can be a result of
				// read or notification operations.
				int id = intent.getExtras().getInt(
						"com.example.bluetooth.le.EXTRA_ID");
				// -999: the band could not be reached
				if (id == BluetoothService.ID_BAND_UNREACHABLE) {
					UIUtils.showToast(
							KidProfileActivity.this,
							getResources()
									.getString(
											R.string.activites_analysis_do_not_connect_device));
				} else if (id == BAND_RUN_REAL_TIME) {
					// Real-time values replace the totals only when either one grows, and then
					// both are copied, e.g. steps 120 over 100 also copy a lower calorie value.
					if (ResolveData.stepsRealTime > sumSteps
							|| ResolveData.caloriesRealTime > sumKcal) {
						sumSteps = ResolveData.stepsRealTime;
						sumKcal = ResolveData.caloriesRealTime;
					}
				} else if (id == BAND_GET_DATE_INFOR) {
					// Day info overwrites the totals outright.
					sumSteps = ResolveData.steps;
					sumKcal = ResolveData.calories;

				} else if (id == BAND_GET_DATE_DETAIL_96) {
					byte[] byteDT = intent.getExtras().getByteArray(
							"com.example.bluetooth.le.EXTRA_DATA_BYTE");
					// process each day detail.
					if (mDataInfor96AllBand != null) {
						// Each detail record goes both to the flat list and to the current day's
						// BandDateData; get(counterDayData) relies on the goal step having created
						// one entry per day.
						BandDataInDay data = new BandDataInDay(byteDT);
						mDataInfor96AllBand.add(data);
						if (mListBandDay != null) {
							mListBandDay.get(counterDayData).addDate(byteDT);
						}
					}
					// The day advances in three cases: bytes 1 to 4 read -1, 0, 0, 0; the 96th
					// record arrives, since the counter is raised before the check; or bytes 1 to
					// 4 read -16, 0, 0, 0. Any other record just waits for the next.
					counterTimeData++;
					if (byteDT[1] != -16
							&& counterTimeData <= 95) {
						if (byteDT[1] == -1 && byteDT[2] == 0
								&& byteDT[3] == 0 && byteDT[4] == 0) {
							Log.d("Error", BAND_GET_DATE_DETAIL_96 + "///"
									+ counterDayData);
							counterTimeData = 0;
							counterDayData++;
							// While days remain the next day's detail is requested; after the
							// last, loadingFinish is set before the upload so a later disconnect
							// or connect-failure report skips the new-band dialog.
							if (counterDayData < maxDataLoad) {
								mBluetoothLeService.read(
										BAND_GET_DATE_DETAIL_96,
										counterDayData);
							} else {
								loadingFinish = true;
								// submit to server
								onFinishLoadDataFromBand();
								hideDialogLoadingDevice();
							}
						}
					} else if (counterTimeData > 95){							
							Log.d("Error", BAND_GET_DATE_DETAIL_96 + "///"
									+ counterDayData);
							counterTimeData = 0;
							counterDayData++;
							if (counterDayData < maxDataLoad) {
								mBluetoothLeService.read(
										BAND_GET_DATE_DETAIL_96,
										counterDayData);
							} else {
								loadingFinish = true;
								// submit to server
								onFinishLoadDataFromBand();
								hideDialogLoadingDevice();
							}						
					} else {
						if (byteDT[1] == -16
								&& byteDT[2] == 0 && byteDT[3] == 0
								&& byteDT[4] == 0) {
								Log.d("Error", BAND_GET_DATE_DETAIL_96 + "///"
										+ counterDayData);
								counterTimeData = 0;
								counterDayData++;
								if (counterDayData < maxDataLoad) {
									mBluetoothLeService.read(
											BAND_GET_DATE_DETAIL_96,
											counterDayData);
								} else {
									loadingFinish = true;
									// submit to server
									onFinishLoadDataFromBand();
									hideDialogLoadingDevice();
								}
						}
					}

				} else if (id == BAND_SUBMIT_CHILD_INFOR) {
					// Next step after child info: send the target steps.
					mBluetoothLeService.read(
							BAND_SUBMIT_TARGET_STEPS, -1);
				}  else if (id == BAND_ERROR_LIMIT_WEIGHT_HEIGHT){
					// Resends child info with height byte 80, weight byte 30 and a stride computed
					// for 80, keeping the gender and age bytes from the first send.
					byte strideLength;
					if (mChildren.getGender().equals("1")) {
						strideLength = (byte) PreferenceManager
								.getStrideLength(1,80);
					} else {
						strideLength = (byte) PreferenceManager
								.getStrideLength(2,80);
					}

					TransmitData.setPersonalInfo[2] = 80;
					TransmitData.setPersonalInfo[3] = 30;
					TransmitData.setPersonalInfo[4] = strideLength;
					mBluetoothLeService.read(
							BAND_SUBMIT_CHILD_INFOR, -1);
				}
				else if (id == BAND_SUBMIT_TARGET_STEPS) {
					// After the target, read id 1 for day 0; its answer starts the goal loop at
					// counterDayGoalData.
					mBluetoothLeService.read(
							1, 0);					
				} else if (id == 1) {
					mBluetoothLeService.read(
							BAND_GET_DATE_GOAL, counterDayGoalData);
				} else if (id == BAND_GET_DATE_GOAL) {
					byte[] byteData = intent.getExtras().getByteArray(
							"com.example.bluetooth.le.EXTRA_DATA_BYTE");
					// process day goal.
					Log.d("Error", BAND_GET_DATE_GOAL + "///"
							+ counterDayGoalData);
					// Each goal answer creates that day's BandDateData, which the detail step
					// later fills by index; after maxDataLoad goals the detail loop starts from
					// counterDayData.
					if (mListBandDay != null) {
						BandDateData bandDateData = new BandDateData();
						bandDateData.addGoal(byteData);
						mListBandDay.add(bandDateData);
					}
					counterDayGoalData++;
					if (counterDayGoalData < maxDataLoad) {
						mBluetoothLeService.read(
								BAND_GET_DATE_GOAL,
								counterDayGoalData);
					} else {
						mBluetoothLeService.read(
								BAND_GET_DATE_DETAIL_96,
								counterDayData);

					}
				}
			}
		}
	};

	/**
	 * Arms the watchdog before connecting; with no service or a false connect it reports failure
	 * at once and disarms the watchdog so the failure is not reported twice.
	 */
	private void conectDevice() {

		sendHandlerValidateBand();
		if (!(mBluetoothLeService != null && mBluetoothLeService
				.connect(bandAddress))) {
			mEventBluetooth.onConnectFail();
			if (mCancelLoadDataBand != null)
				mCancelLoadDataBand.removeCallbacks(mRunable);
		}
	}

	/**
	 * Restarts the 10 s timer and sets forceCancel; the next broadcast clears the flag, so the
	 * timer fails the attempt only when no broadcast arrived since it was armed.
	 */
	private void sendHandlerValidateBand() {
		if (mCancelLoadDataBand != null) {
			mCancelLoadDataBand.removeCallbacks(mRunable);
			mCancelLoadDataBand.postDelayed(mRunable,
					TIME_WAITING_DATA_FROM_BAND);
		}
		forceCancel = true;
	}

	/**
	 * Matches the four broadcast actions the receiver handles.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * On firing with forceCancel still set the attempt fails; otherwise it re-arms. Example:
	 * broadcasts at 3 s and 12 s keep it alive through the checks at 10 s and 20 s, and with none
	 * after that it fails at the 30 s check.
	 */
	private Runnable mRunable = new Runnable() {

		@Override
		public void run() {

			if (isSelectNewDevice) {
				isSelectNewDevice = false;
				String json = PreferenceManager.getJsonFromObject(mChildren);
				PreferenceManager.addOrUpdateCache(mChildren.id, json, true);
				Button btn = (Button) findViewById(R.id.btn_setup_energy_band);
				btn.performClick();
				btn.destroyDrawingCache();

			} else if (forceCancel) {
				mEventBluetooth.onConnectFail();
			} else {
				if (mCancelLoadDataBand != null)
					sendHandlerValidateBand();
			}
		}
	};

	/**
	 * The band is unbound before the upload, and doSyncData then sends both lists collected by the
	 * receiver.
	 */
	private void onFinishLoadDataFromBand() {
		unRegistisService();
		counterTimeData = 0;
		doSyncData();
	}

	/**
	 * The extra key is the same string as EXTRA_CHILD_INFO.
	 */
	public void StartAddKidPage(boolean isModify, String childInfo) {
		Intent intent = new Intent(this, AddKidActivity.class);
		intent.putExtra("extra_modify", isModify);
		intent.putExtra("extra_child_info", childInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	/**
	 * Each new request first calls ExitTask on the shared downloader, then posts the JSON and
	 * shows the loading dialog that onCompleted hides.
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
		// Pause, stop and destroy each call ExitTask on the downloader.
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
		// Destroy also drops the pending watchdog and releases any band binding and receiver.
		mCancelLoadDataBand.removeCallbacks(mRunable);
		unRegistisService();		
		super.onDestroy();
	}
	
	
}
