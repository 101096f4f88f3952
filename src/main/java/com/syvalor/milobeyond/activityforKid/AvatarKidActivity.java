/*
 * Lets a kid build an avatar by choosing a face shape, a hair style and glasses on or off, and
 * shows the matching full-body picture from the server. onCreate fills gender-specific local face
 * and hair lists. It then asks the server for every avatar image. When that answer succeeds it
 * asks for the kid's saved choices. Picking from the lists or toggling glasses updates three style
 * numbers, and loadSelectedAvatar looks up the image for that combination. The Done button posts
 * the three numbers, and a successful reply opens the kid home screen. Requests go through one
 * shared DataDownloader; onPause and onResume resend a request that was still unanswered.
 */
package com.syvalor.milobeyond.activityforKid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.adapter.ListCustomizeAdapter;
import com.syvalor.milobeyond.customizeobject.KidCustomizeObject;
import com.syvalor.milobeyond.layouts.ExpandableHeightListView;
import com.syvalor.milobeyond.model.CustomAvatarData;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;

/**
 * Its onClick handles the Done, back and menu buttons and the three preview images; the menu
 * button falls through to the BasicActivity handler.
 */
public class AvatarKidActivity extends BasicActivity implements View.OnClickListener {
	private ExpandableHeightListView listViewFace, listViewHair;
	private ArrayList<KidCustomizeObject> listFace, listHair;
	private ListCustomizeAdapter mAdapterFace, mAdapterHair;
	/**
	 * Style numbers for face, hair and glasses. Face and hair hold the idObject ("1" to "3") of
	 * the chosen list entry, parsed to int. Glass is 1 for off and 2 for on. All three start at 1
	 * until the server sends saved values.
	 */
	private int selectedFace = 1, selectedHair = 1, selectedGlass = 1;
	private ImageView imgFace, imgHair, imgGlass;
	/**
	 * Which picker is open: 0 for none, 1 for the face list, 2 for the hair list. Tapping the same
	 * preview again closes its list.
	 */
	private int currentOpenDialogSelect = 0;
	private TextView txtTTHair, txtTTGlass;
	private ImageView imgAvatar;
	public DisplayImageOptions options;
	public ImageLoader mImgLoader;
	/**
	 * Null until the get-all-avatar request succeeds, so loadSelectedAvatar shows nothing before
	 * then.
	 */
	private CustomAvatarData listAllAvartar;
	private RelativeLayout layoutHair, layoutGlass;
	private JsonInfoUsing dataPost;
	/**
	 * The request sent and not yet answered; mDropped is set when onPause dropped it, so onResume
	 * sends it again.
	 */
	private RequestData mRequest;
	private boolean mDropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_avatar_kid);
		// initLayout must run before initLocalData, because initLocalData sets images on views and
		// attaches adapters to lists that initLayout finds.
		initLayout();
		initLocalData();
		// Starts the request chain: all avatars first, then the saved choices once that answer
		// arrives.
		getALLCustomize();
	}

	private void initLayout() {
		Button btn = (Button) findViewById(R.id.btn_done);
		btn.setOnClickListener(this);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		listViewFace = (ExpandableHeightListView) findViewById(R.id.list_choose_face);
		listViewHair = (ExpandableHeightListView) findViewById(R.id.list_choose_hair);
		imgFace = (ImageView) findViewById(R.id.img_face);
		imgFace.setOnClickListener(this);
		imgHair = (ImageView) findViewById(R.id.img_hair);
		imgHair.setOnClickListener(this);
		imgGlass = (ImageView) findViewById(R.id.img_glass);
		imgGlass.setOnClickListener(this);
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		layoutHair = (RelativeLayout) findViewById(R.id.layout_hair);
		layoutGlass = (RelativeLayout) findViewById(R.id.layout_glass);
		txtTTHair = (TextView) findViewById(R.id.title_hair);
		txtTTGlass = (TextView) findViewById(R.id.title_glass);

		listViewFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the second row of the face list gives idObject "2", so
				// selectedFace becomes 2. A non-numeric id would throw here.
				selectedFace = Integer.parseInt(listFace.get(position).getIdObject());
				for (int i = 0; i < listFace.size(); i++) {
					listFace.get(i).setSelected(false);
				}
				listFace.get(position).setSelected(true);
				listViewFace.setSelection(position);
				view.setSelected(true);
				listViewFace.setVisibility(View.GONE);
				listViewHair.setVisibility(View.GONE);
				layoutHair.setVisibility(View.VISIBLE);
				layoutGlass.setVisibility(View.VISIBLE);
				txtTTHair.setVisibility(View.VISIBLE);
				txtTTGlass.setVisibility(View.VISIBLE);
				// Closes the picker and puts the hair and glass sections back, the same as tapping
				// the face preview a second time.
				currentOpenDialogSelect = 0;
				mAdapterFace.notifyDataSetChanged();
				imgFace.setImageDrawable(listFace.get(position).getLocalDrawable());
				loadSelectedAvatar();
			}
		});

		listViewHair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedHair = Integer.parseInt(listHair.get(position).getIdObject());
				for (int i = 0; i < listHair.size(); i++) {
					listHair.get(i).setSelected(false);
				}
				listViewHair.setSelection(position);
				listHair.get(position).setSelected(true);
				view.setSelected(true);
				listViewFace.setVisibility(View.GONE);
				listViewHair.setVisibility(View.GONE);
				layoutHair.setVisibility(View.VISIBLE);
				layoutGlass.setVisibility(View.VISIBLE);
				txtTTHair.setVisibility(View.VISIBLE);
				txtTTGlass.setVisibility(View.VISIBLE);
				currentOpenDialogSelect = 0;
				mAdapterHair.notifyDataSetChanged();
				imgHair.setImageDrawable(listHair.get(position).getLocalDrawable());
				loadSelectedAvatar();
			}
		});

		// The options cache images in memory and on disk, so switching back to a combination
		// already seen can show its picture from cache.
		this.mImgLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	private void initLocalData() {
		listFace = new ArrayList<KidCustomizeObject>();
		listHair = new ArrayList<KidCustomizeObject>();
		KidCustomizeObject dataFace = new KidCustomizeObject();
		KidCustomizeObject dataHair = new KidCustomizeObject();
		// The gender string "1" picks the boy drawables; any other value, including an empty one,
		// picks the girl set. Both branches use the same ids 1 to 3, so the server style numbers
		// mean the same entries for either gender.
		if (PreferenceManager.getKidSelectedInfo().getGender().equals("1")) {
			// kid is a boy
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("1");
			dataFace.setNameObject("FAT");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.boy_fat_face_hair01));
			listFace.add(dataFace);
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("2");
			dataFace.setNameObject("MEDIUM");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.boy_mid_face_hair01));
			listFace.add(dataFace);
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("3");
			dataFace.setNameObject("THIN");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.boy_thin_face_hair01));
			listFace.add(dataFace);
			// Hair
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("1");
			dataHair.setNameObject("1");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.boy_mid_hair01));
			listHair.add(dataHair);
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("2");
			dataHair.setNameObject("2");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.boy_mid_hair02));
			listHair.add(dataHair);
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("3");
			dataHair.setNameObject("3");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.boy_mid_hair03));
			listHair.add(dataHair);
			// The previews start on entry 1 of each list, which matches the initial style numbers
			// of 1.
			imgFace.setImageDrawable(getResources().getDrawable(R.drawable.boy_fat_face_hair01));
			imgHair.setImageDrawable(getResources().getDrawable(R.drawable.boy_mid_hair01));
		} else {
			// kid is a girl
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("1");
			dataFace.setNameObject("FAT");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.girl_fat_face_hair03));
			listFace.add(dataFace);
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("2");
			dataFace.setNameObject("MEDIUM");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.girl_mid_face_hair03));
			listFace.add(dataFace);
			dataFace = new KidCustomizeObject();
			dataFace.setIdObject("3");
			dataFace.setNameObject("THIN");
			dataFace.setLocalDrawable(getResources().getDrawable(R.drawable.girl_thin_face_hair03));
			listFace.add(dataFace);
			// Hair
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("1");
			dataHair.setNameObject("1");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.girl_mid_hair03));
			listHair.add(dataHair);
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("2");
			dataHair.setNameObject("2");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.girl_mid_hair01));
			listHair.add(dataHair);
			dataHair = new KidCustomizeObject();
			dataHair.setIdObject("3");
			dataHair.setNameObject("3");
			dataHair.setLocalDrawable(getResources().getDrawable(R.drawable.girl_mid_hair02));
			listHair.add(dataHair);
			imgFace.setImageDrawable(getResources().getDrawable(R.drawable.girl_fat_face_hair03));
			imgHair.setImageDrawable(getResources().getDrawable(R.drawable.girl_mid_hair03));
		}

		// The activity is passed as the adapters' click listener as well as their context.
		mAdapterFace = new ListCustomizeAdapter(this, listFace, this);
		mAdapterHair = new ListCustomizeAdapter(this, listHair, this);
		listViewFace.setAdapter(mAdapterFace);
		// Single-choice mode lets the list show one checked row, which matches the selected flags
		// set by the item click handlers.
		listViewFace.setChoiceMode(ExpandableHeightListView.CHOICE_MODE_SINGLE);
		listViewHair.setAdapter(mAdapterHair);
		listViewHair.setChoiceMode(ExpandableHeightListView.CHOICE_MODE_SINGLE);
	}

	private void initSelectedBox() {
		// Copies the server's saved choices onto the pickers. Glass 1 shows the off icon and any
		// other value shows the on icon.
		if (selectedGlass == 1) {
			imgGlass.setImageDrawable(getResources().getDrawable(R.drawable.img_glass_off));
		} else {
			imgGlass.setImageDrawable(getResources().getDrawable(R.drawable.img_glass_on));
		}
		for (int i = 0; i < listFace.size(); i++) {
			listFace.get(i).setSelected(false);
			// The id is matched as a string, so a selectedFace of 2 matches "2". A value outside 1
			// to 3 leaves no entry selected and keeps the previous face preview.
			if (listFace.get(i).getIdObject().equals(selectedFace + "")) {
				listFace.get(i).setSelected(true);
				imgFace.setImageDrawable(listFace.get(i).getLocalDrawable());
			}
		}
		mAdapterFace.notifyDataSetChanged();
		for (int j = 0; j < listHair.size(); j++) {
			listHair.get(j).setSelected(false);
			if (listHair.get(j).getIdObject().equals(selectedHair + "")) {
				listHair.get(j).setSelected(true);
				imgHair.setImageDrawable(listHair.get(j).getLocalDrawable());
			}
		}
		mAdapterHair.notifyDataSetChanged();
	}

	public void loadSelectedAvatar() {
		// Looks for the first server entry whose three styles equal the current selection. For
		// example, face 2, hair 3 and glass 2 shows that entry's full-body URL. If nothing
		// matches, imgAvatar keeps its previous picture.
		if (listAllAvartar != null && listAllAvartar.getAvatar_url() != null) {
			for (int i = 0; i < listAllAvartar.getAvatar_url().size(); i++) {
				CustomAvatarData.CustomAvatarObject data = listAllAvartar.getAvatar_url().get(i);
				if (data.getKidFaceStyle() == selectedFace && data.getKid_hair_style() == selectedHair
						&& data.getKidGlassStyle() == selectedGlass) {
					Log.d("Selected Avatar", selectedFace + "-" + selectedHair + "-" + selectedGlass);
					mImgLoader.displayImage(data.getAvatar_full_body_url(), imgAvatar, options);
					// Stops at the first match, so a duplicate entry for the same combination is
					// never shown.
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Goes back to the kid list with type_show set to "kid". This activity is not
			// finished, so it stays on the back stack.
			Intent intent = new Intent(this, AllKidActivity.class);
			intent.putExtra("type_show", "kid");
			startActivity(intent);
			AvatarKidActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.img_face:
			// If the hair list is open (state 2), tapping the face preview switches straight to
			// the face list instead of closing everything.
			if (currentOpenDialogSelect == 0 || currentOpenDialogSelect == 2) {
				currentOpenDialogSelect = 1;
				listViewFace.setVisibility(View.VISIBLE);
				listViewHair.setVisibility(View.GONE);
				layoutHair.setVisibility(View.GONE);
				layoutGlass.setVisibility(View.GONE);
				txtTTHair.setVisibility(View.GONE);
				txtTTGlass.setVisibility(View.GONE);
			} else {
				currentOpenDialogSelect = 0;
				listViewFace.setVisibility(View.GONE);
				listViewHair.setVisibility(View.GONE);
				layoutHair.setVisibility(View.VISIBLE);
				layoutGlass.setVisibility(View.VISIBLE);
				txtTTHair.setVisibility(View.VISIBLE);
				txtTTGlass.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_hair:
			// Tapping the hair preview while the face list is open (state 1) likewise switches
			// straight to the hair list.
			if (currentOpenDialogSelect == 0 || currentOpenDialogSelect == 1) {
				currentOpenDialogSelect = 2;
				listViewFace.setVisibility(View.GONE);
				listViewHair.setVisibility(View.VISIBLE);
				layoutHair.setVisibility(View.GONE);
				layoutGlass.setVisibility(View.GONE);
				txtTTGlass.setVisibility(View.GONE);
			} else {
				currentOpenDialogSelect = 0;
				listViewFace.setVisibility(View.GONE);
				listViewHair.setVisibility(View.GONE);
				layoutHair.setVisibility(View.VISIBLE);
				layoutGlass.setVisibility(View.VISIBLE);
				txtTTHair.setVisibility(View.VISIBLE);
				txtTTGlass.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_glass:
			// Toggles glass between 1 and 2 and refreshes the preview right away. Nothing is sent
			// to the server until Done is pressed.
			if (selectedGlass == 1) {
				selectedGlass = 2;
				imgGlass.setImageDrawable(getResources().getDrawable(R.drawable.img_glass_on));
			} else {
				imgGlass.setImageDrawable(getResources().getDrawable(R.drawable.img_glass_off));
				selectedGlass = 1;
			}
			loadSelectedAvatar();
			break;

		case R.id.btn_done:
			// Sends the current three style numbers. The next screen opens only after the server
			// reports success.
			submitCustomize();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	public void getALLCustomize() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_avatar");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidGender(PreferenceManager.getKidSelectedInfo().getGender());
		dataPost.setData(dataContent);
		// Offline, nothing is sent and no loading dialog is shown, so the choices and avatar
		// images stay at their local defaults.
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_ALL_AVATAR);
			startDataDownLoader(data);
		}
	}

	public void getCustomize() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_customize_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_CUSTOMIZE);
			startDataDownLoader(data);
		}
	}

	public void submitCustomize() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_customize_submit");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
		// The three style numbers go into the request body as they are, so the server receives the
		// same values that loadSelectedAvatar matched against.
		dataContent.setKid_face_style(selectedFace);
		dataContent.setKid_hair_style(selectedHair);
		dataContent.setKid_glass_style(selectedGlass);
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_SUBMIT_CUSTOMIZE);
			startDataDownLoader(data);
		}
	}

	/**
	 * One downloader is shared by all three requests. Its listener finds out which request
	 * answered by the type stored in the RequestData key.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {
		@Override
		public void onCompleted(Object key, String result) {
			RequestData contentKey = (RequestData) key;
			int type = contentKey.type;
			// Clearing the pending request means a later onPause does not mark anything for
			// resending.
			mRequest = null;
			// Gson returns null for null input, and a body that is not JSON (an error page) leaves
			// gr null too, so a missing result shows no toast.
			GenericResponse gr = GenericResponse.parse(result);
			// Only a reply that parses and passes isSucceedWithZeroValue reaches the switch. A
			// failed reply with a message shows it as a toast, and one without a message fails
			// silently.
			if (result != null && gr != null && gr.isSucceedWithZeroValue()) {
				switch (type) {
				case RequestDataFactory.ACTION_KID_GET_CUSTOMIZE:
					// Overwrites the local choices with the saved ones. initSelectedBox then
					// updates the pickers and previews, and loadSelectedAvatar updates the large
					// image.
					selectedFace = gr.getData().getKidData().getKid_face_style();
					selectedHair = gr.getData().getKidData().getKid_hair_style();
					selectedGlass = gr.getData().getKidData().getKid_glass_style();
					initSelectedBox();
					loadSelectedAvatar();
					break;
				case RequestDataFactory.ACTION_KID_SUBMIT_CUSTOMIZE:
					// hasAvatar is set to true on the intent for the home screen. This activity is
					// not finished here.
					Intent intent = new Intent(AvatarKidActivity.this, WelcomeKidHomeActivity.class);
					intent.putExtra("hasAvatar", true);
					startActivity(intent);
					AvatarKidActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

					break;
				case RequestDataFactory.ACTION_KID_GET_ALL_AVATAR:
					// The avatar list is stored before getCustomize is sent, so when the saved
					// choices arrive, loadSelectedAvatar already has the URLs it needs.
					listAllAvartar = new CustomAvatarData();
					listAllAvartar.setAvatar_url(gr.getData().getAvatar_url());
					getCustomize();
					break;
				default:
					break;
				}
			} else {
				if (gr != null && gr.getMessage() != null) {
					UIUtils.showToast(AvatarKidActivity.this, gr.getMessage());
				}
			}
			// Runs for success and failure alike, closing the dialog that startDataDownLoader
			// opened.
			hideDialogLoading();
		}

		@Override
		public String doInBackgroundDebug(Object... values) {
			// Returns null and does no extra work.
			return null;
		}
	});

	public void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// ExitTask is called before each new request. The request is remembered in mRequest so
			// onPause can tell whether it was answered.
			mDataDownloader.ExitTask();
			mRequest = data;
			mDataDownloader.addPOSTJson(data, data.params);
			showDialogLoading();
		}
	}

	@Override
	protected void onPause() {
		// A request dropped here is sent again by onResume.
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			mDropped = mRequest != null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends the same RequestData again, which also shows the loading dialog again.
		if (mDropped) {
			mDropped = false;
			startDataDownLoader(mRequest);
		}
	}

	@Override
	protected void onStop() {
		// mDropped is not changed here. A request dropped in onPause and not yet resent is still
		// resent by the next onResume.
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
		super.onDestroy();
	}
}
