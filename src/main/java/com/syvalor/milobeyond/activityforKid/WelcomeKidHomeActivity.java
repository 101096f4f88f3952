/*
 * Welcome screen for the selected kid. It uses the hasAvatar extra to choose the message, the
 * layout and whether the customise button shows, then fetches the kid's customisation. A
 * successful customise reply replaces the stored selected kid, copies its avatar head and body
 * into the matching entry of the stored child list, refreshes the children adapter and loads the
 * head image. The play button fetches the milestone: status 1 opens MyDialogMileStoneGet with the
 * thumbnail, and any other status goes straight to SeesionKidHomeActivity. Both requests share one
 * DataDownloader and the mRequest/mDropped pair, and onCompleted tells them apart by
 * RequestData.type.
 */
package com.syvalor.milobeyond.activityforKid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.layouts.MyDialogMileStoneGet;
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

public class WelcomeKidHomeActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key; when it is absent or there are no extras, hasAvatar stays false.
	 */
	public static final String HAS_AVATAR_KEY = "hasAvatar";
	private Children mChildren;
	/**
	 * Read once in onCreate and used only by initLayout to pick the text and the visible views.
	 */
	private boolean hasAvatar;
	private LinearLayout layoutNoAvatar, layoutHasAvatar;
	private ImageView imgGender;
	private JsonInfoUsing dataPost;
	/**
	 * The request sent and not yet answered; mDropped is set when onPause dropped it, so onResume
	 * sends it again.
	 */
	private RequestData mRequest;
	private boolean mDropped;

	/**
	 * Set up in initLayout and used in onCompleted to draw the avatar head into imgGender, with
	 * memory and disk caching from options.
	 */
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {
				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					// Both request types share this field, so it only ever names the latest
					// request sent.
					mRequest = null;
					Gson gson = new Gson();
					GenericResponse gr = GenericResponse.parse(result);

					// Success here is judged by isSucceedWithZeroValue; on failure a toast shows
					// only when the reply carries a message.
					if (result == null || gr == null
							|| !gr.isSucceedWithZeroValue()) {
						if (gr != null && gr.getMessage() != null) {
							UIUtils.showToast(WelcomeKidHomeActivity.this, gr.getMessage());
						}
					} else {
						if (type == RequestDataFactory.ACTION_KID_GET_CUSTOMIZE) {
							// The server's copy replaces mChildren and is saved as JSON as the
							// selected kid, so later reads of getKidSelectedInfo see it.
							mChildren = gr.getData().getKidData();
							PreferenceManager.setKidSlectedInfo(gson
									.toJson(mChildren));
							
							// Searches the stored list by id. Example: with stored kids ids A, B
							// and the reply for B, only B's avatar head and body are overwritten,
							// the whole list is saved, and the loop stops. If no id matches, the
							// list is not written back.
							ArrayList<Children> listKid = PreferenceManager.getListChild();
							for (int i = 0; i < listKid.size(); i++) {
								if(listKid.get(i).getId().equals(mChildren.getId()))
								{
									listKid.get(i).setCustomAvatarHead(mChildren.getCustomAvatarHead());
									listKid.get(i).setCustomAvatarBody(mChildren.getCustomAvatarBody());
									PreferenceManager.setListChild(gson.toJson(listKid));
									break;
								}
							}
							
							// Runs on every customise success, whether or not a match was found
							// above.
							setListChildrenAdapter();
							
							mImgLoader.displayImage(mChildren
									.getCustomAvatarHead(), imgGender, options);
						}
						else if(type == RequestDataFactory.ACTION_KID_GET_MILE_STONE)
						{
							// Status 1 shows the milestone dialog first; any other status reaching
							// this branch opens the session screen at once.
							if(gr.getStatus()==1)
							{
								Log.d("result", result);
								String imgData = gr.getData().getKidData().getThumbnail_url();
								MyDialogMileStoneGet dialogMile = new MyDialogMileStoneGet(WelcomeKidHomeActivity.this, imgData, new MyDialogMileStoneGet.OnMyDismis() {
									
									@Override
									public void MyDismiss(int what) {
										// Only dismiss code 2 continues to the session screen; any
										// other code leaves the user on this screen.
										if(what==2)
										{
											Intent intent = new Intent(WelcomeKidHomeActivity.this, SeesionKidHomeActivity.class);
											startActivity(intent);
											overridePendingTransition(
													R.anim.fadein, R.anim.fadeout);
										}
									}
								});
								
								dialogMile.show();
							}
							else
							{
								Intent intent = new Intent(WelcomeKidHomeActivity.this, SeesionKidHomeActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.fadein, R.anim.fadeout);
							}
							
						}
					}
					hideDialogLoading();
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_welcome_kid_profile);

		// The extras may be missing entirely, which leaves hasAvatar at its default false.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey(HAS_AVATAR_KEY)) {
				hasAvatar = bd.getBoolean(HAS_AVATAR_KEY);
			} 
		}
		initLayout();
		// Sent after initLayout because onCompleted needs mImgLoader, options and imgGender, which
		// initLayout sets.
		getCustomize();
	}

	private void initLayout() {
		// Init image load
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// Display kid name
		TextView tv = (TextView) findViewById(R.id.txt_name);
		tv.setText(PreferenceManager.getKidSelectedInfo().getName());

		TextView tv1 = (TextView) findViewById(R.id.txt_welcome);
		tv1.setText(getResources().getString(R.string.are_you_ready_to_be_a_champ));

		// Replaces the default text set just above when the kid already has an avatar.
		if (hasAvatar) {
			tv1.setText(getResources().getString(R.string.great_you_look_like_a_champ_already));
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_left);
		layout.setVisibility(View.GONE);

		Button btnCustom = (Button) findViewById(R.id.btn_custom);
		btnCustom.setOnClickListener(this);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Button btnPlay = (Button) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);

		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);

		// Init avatar image gender
		imgGender = (ImageView) findViewById(R.id.img_gender);

		layoutHasAvatar = (LinearLayout) findViewById(R.id.layout_has_avatar);
		layoutNoAvatar = (LinearLayout) findViewById(R.id.layout_no_avatar);

		// Play is visible in both cases; only the customise button and the two avatar layouts
		// depend on hasAvatar.
		if (hasAvatar) {
			layoutHasAvatar.setVisibility(View.VISIBLE);
			layoutNoAvatar.setVisibility(View.GONE);
			btnCustom.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
		} else {
			layoutHasAvatar.setVisibility(View.GONE);
			layoutNoAvatar.setVisibility(View.VISIBLE);
			btnCustom.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Offline, nothing is sent, no dialog shows and mRequest is left unchanged.
	 */
	public void getCustomize() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_customize_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());

		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(WelcomeKidHomeActivity.this)) {

			// The request body carries the access token, so it is not logged
			String json = PreferenceManager.getJsonFromObject(dataPost);

			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_CUSTOMIZE);
			startDataDownLoader(data);
		}
	}
	
	/**
	 * Builds the same body as getCustomize; only the action string and the type differ, and the
	 * type chooses the branch in onCompleted.
	 */
	public void getMileStone() {
		// GET MILESTONE
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_milestone_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
		
		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(WelcomeKidHomeActivity.this)) {

			// The request body carries the access token, so it is not logged
			String json = PreferenceManager.getJsonFromObject(dataPost);

			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_MILE_STONE);
			startDataDownLoader(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Handled here, unlike the other unlisted ids, which go to BasicActivity.onClick.
		case R.id.btn_menu:
			getSlidingMenu().showMenu();
			break;
		case R.id.btn_custom:
			Intent intent = new Intent(this, AvatarKidActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;
		// Does not navigate directly; the move to the session screen happens in onCompleted once
		// the milestone reply arrives, and offline nothing happens.
		case R.id.btn_play:
			getMileStone();
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	/**
	 * Pressing play while the customise request is outstanding calls ExitTask and then points
	 * mRequest at the milestone request instead.
	 */
	public void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// Stop task before continue
			mDataDownloader.ExitTask();
			// Start
			mRequest = data;
			mDataDownloader.addPOSTJson(data, data.params);
			showDialogLoading();
		}
	}

	@Override
	protected void onPause() {
		// ExitTask runs in onPause, onStop and onDestroy, so a normal exit calls it three times.
		// onResume sends a dropped request again.
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			// Example: tapping play and leaving before the reply sets mDropped true, and on return
			// onResume posts the milestone request again.
			mDropped = mRequest != null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDropped) {
			mDropped = false;
			// Resends the stored RequestData unchanged, including the token captured when it was
			// built.
			startDataDownLoader(mRequest);
		}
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
		super.onDestroy();
	}

}
