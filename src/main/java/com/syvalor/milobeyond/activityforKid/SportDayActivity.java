/*
 * Lists the sport-day entries for the kid saved as selected in PreferenceManager. onCreate reads
 * that kid for the profile picture, wires the buttons, then posts a kid_sport_day_get JSON body
 * (token, user id, kid id) through the shared DataDownloader, but only when a connection is
 * available. onCompleted parses the reply as a GenericResponse and, on success, stores the list
 * and builds the adapter, or else shows the server's message. startDataDownLoader, onCompleted,
 * onPause and onResume share mRequest and mDropped to resend a request cut off by leaving the
 * screen.
 */
package com.syvalor.milobeyond.activityforKid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.adapter.ListSportDayAdapter;
import com.syvalor.milobeyond.layouts.ExpandableHeightGridView;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.SportDayData;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;

/**
 * Shows the selected kid's sport-day list in a grid. The list is requested in onCreate, and again
 * on resume if leaving the screen dropped it; the grid is built only when that request succeeds.
 */
public class SportDayActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Assigned only in initDataLoad, so it stays null until the first successful reply.
	 */
	private ExpandableHeightGridView gv;
	private ListSportDayAdapter mdapter;
	private LinearLayout layoutLeft;
	/**
	 * Holds the list from the latest successful reply and is handed straight to the adapter.
	 */
	private ArrayList<SportDayData> data;
	private ImageView imgTT, imgNext;
	private Children mChilder;
	private JsonInfoUsing dataPost;
	/**
	 * The request sent and not yet answered; mDropped is set when onPause dropped it, so onResume
	 * sends it again.
	 */
	private RequestData mRequest;
	/**
	 * True only between an onPause that found mRequest set and the next onResume.
	 */
	private boolean mDropped;
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {
				@Override
				public void onCompleted(Object key, String result) {
					// The cast assumes the key is the RequestData that startDataDownLoader passed
					// to addPOSTJson.
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					// Cleared on every reply, success or failure, so an onPause after this point
					// leaves mDropped false and nothing is resent.
					mRequest = null;
					GenericResponse gr = GenericResponse.parse(result);

					// A null body, an unparseable body or a non-success status all land here; a
					// toast appears only if the reply carried a message, and the grid is not
					// built.
					if (result == null || gr == null || !gr.isSucceed()) {
						if (gr != null && gr.getMessage() != null) {
							UIUtils.showToast(SportDayActivity.this, gr.getMessage());
						}
					} else {
						// Replies of any other type are ignored, but the loading dialog is still
						// hidden below.
						if (type == RequestDataFactory.ACTION_KID_GET_SPORT_DAY) {
							data = gr.getData().getListSport();
							initDataLoad();
						}
					}
					// Runs on every path, closing the dialog that startDataDownLoader opened.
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
		setContentView(R.layout.screen_kid_sport_day);
		// Must run before initLayout, which reads the avatar head from mChilder.
		mChilder = PreferenceManager.getKidSelectedInfo();
		initLayout();
		initListSportDay();
	}

	private void initLayout() {
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		imgTT = (ImageView) findViewById(R.id.img_torurial);
		imgNext = (ImageView) findViewById(R.id.btn_next);
		imgNext.setOnClickListener(this);

		layoutLeft = (LinearLayout) findViewById(R.id.layout_left);
		layoutLeft.setVisibility(View.VISIBLE);

		RoundedImageView imgProfile = (RoundedImageView) findViewById(R.id.btn_profile);
		loadProfilePicture(imgProfile, mChilder.getCustomAvatarHead());
	}

	/**
	 * Each successful reply creates a new adapter over the current data list.
	 */
	private void initDataLoad() {
		gv = (ExpandableHeightGridView) findViewById(R.id.gv);
		mdapter = new ListSportDayAdapter(this, data);
		gv.setExpanded(true);
		gv.setAdapter(mdapter);
	}
	/**
	 * Without a connection nothing is sent and no dialog appears; mRequest stays null, so onResume
	 * does not retry either.
	 */
	private void initListSportDay() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_sport_day_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());

		dataPost.setData(dataContent);

		if (PreferenceManager.isConnectionAvailable(SportDayActivity.this)) {

			// The request body carries the access token, so it is not logged
			String json = PreferenceManager.getJsonFromObject(dataPost);

			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_KID_GET_SPORT_DAY);
			startDataDownLoader(data);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Toggles the tutorial image. A visible image slides up and is then hidden, with the icon
		// set to icon_next_2. A hidden image is shown first and then slides down, with the icon
		// set to icon_up_2.
		case R.id.btn_next:
			if(imgTT.getVisibility() == View.VISIBLE)
			{
				imgNext.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_2));
				PreferenceManager.startAnimation(this, imgTT, R.anim.slide_up);
				imgTT.setVisibility(View.GONE);
			}
			else
			{
				imgNext.setImageDrawable(getResources().getDrawable(R.drawable.icon_up_2));
				imgTT.setVisibility(View.VISIBLE);
				PreferenceManager.startAnimation(this, imgTT, R.anim.slide_down);
			}
			break;

		case R.id.btn_back:
			finish();
			break;

		// Every other id, btn_menu included, is passed to BasicActivity.onClick.
		default:
			super.onClick(v);
			break;
		}

	}
	/**
	 * Records the request in mRequest so onPause can tell that a reply is still owed; the dialog
	 * shown here is hidden in onCompleted.
	 */
	private void startDataDownLoader(RequestData data) {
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
		// onPause, onStop and onDestroy all call ExitTask, so a normal exit calls it three times
		// in a row. onResume sends a dropped request again.
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			// Example: the request is sent and the user switches apps before the reply, so
			// mRequest is set and mDropped becomes true. If the reply had already arrived,
			// mRequest would be null and nothing would be resent.
			mDropped = mRequest != null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDropped) {
			mDropped = false;
			// Posts the same RequestData again, with the JSON and token captured when it was first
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
