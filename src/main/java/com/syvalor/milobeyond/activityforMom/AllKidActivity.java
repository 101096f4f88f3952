/*
 * Shows the signed-in user's children as a grid and loads them from the server on every resume.
 * Each tap leads either to the kid's profile or, in kid sign-in, through a milestone check to the
 * kid session screen. The list, delete and milestone requests all share one DataDownloader, and
 * its single onCompleted callback picks a branch from the RequestData type tag. A successful list
 * is cached as JSON in PreferenceManager before the grid is rebuilt. An empty or missing list
 * switches sign-in to mom and opens the welcome screen, while lastChildSelected carries the tapped
 * kid from the click to the milestone response.
 */
package com.syvalor.milobeyond.activityforMom;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.activityforKid.SeesionKidHomeActivity;
import com.syvalor.milobeyond.activityforKid.WelcomeKidHomeActivity;
import com.syvalor.milobeyond.adapter.ListKidAdapter;
import com.syvalor.milobeyond.layouts.MyDialogMileStoneGet;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.ListChildren;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

public class AllKidActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Intent extra key. The value "kid" hides the add button and changes the prompt, and anything
	 * else gives the mom layout.
	 */
	public static final String SHOW_AS_TYPE = "type_show";

	/**
	 * Starts empty, so the equals checks work when the extra is absent.
	 */
	private String typeShow = "";

	private ListKidAdapter mAdapter;
	private PullToRefreshGridView listChild;
	private JsonInfoUsing dataPost;
	private ListChildren listKid;
	/**
	 * Set on every item tap and read only after the milestone response arrives, so it must still
	 * hold the kid whose milestone was requested.
	 */
	private Children lastChildSelected;

	/**
	 * Network Request Object
	 */
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					// The key is the RequestData passed to addPOSTJson, so its type tells which of
					// the three requests finished.
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					GenericResponse gr = GenericResponse.parse(result);
					// A response counts as success only when the body is present, parses, and
					// isSucceedWithZeroValue holds. Otherwise the server message, if any, is shown
					// as a toast.
					if (result != null && gr != null
							&& gr.isSucceedWithZeroValue()) {
						// 8: kid list, 9: kid deleted, 30: kid milestone
						if (type == RequestDataFactory.ACTION_MOM_GET_ALL_KID) {
							listKid = new ListChildren();
							listKid = gr.getData().getListChildren();
							if (listKid != null && listKid.size() > 0) {
								// Five kids hides the add button. Any other count shows it again,
								// as initLayout does: visible for mom, hidden in kid mode.
								Button btn = (Button) findViewById(R.id.btn_add_kid);
								if (listKid.size() == 5 || typeShow.equals("kid")) {
									btn.setVisibility(View.GONE);
								} else {
									btn.setVisibility(View.VISIBLE);
								}
								initDataAdapter();
								PreferenceManager.setListChild(PreferenceManager.getJsonFromObject(listKid));
								setListChildrenAdapter();
							} else {
								PreferenceManager.setListChild(PreferenceManager.getJsonFromObject(listKid));
								PreferenceManager.typeSignIn = "mom";
								Intent intent = new Intent(
										AllKidActivity.this,
										WelcomeHomeActivity.class);
								startActivity(intent);
							}
						} else if (type == RequestDataFactory.ACTION_MOM_DELETE_KID) {
							// After a delete the list is fetched again. That rebuilds the grid, or
							// leads to the welcome screen when the last kid is gone.
							loadDataAllKid();
						} else if (type == RequestDataFactory.ACTION_KID_GET_MILE_STONE) {
							// With status 1 the kid thumbnail URL is shown in a dialog, and the
							// session opens only if the dialog reports 2 on dismiss. Any other
							// status goes straight to the session.
							if (gr.getStatus() ==1) {
								Log.d("result", result);
								String imgData = gr.getData().getKidData().getThumbnail_url();
								MyDialogMileStoneGet dialogMile = new MyDialogMileStoneGet(
										AllKidActivity.this, imgData,
										new MyDialogMileStoneGet.OnMyDismis() {
											
											@Override
											public void MyDismiss(int what) {
												// Any other dismiss code leaves the user on this
												// grid.
												if(what == 2){
													PreferenceManager.setKidSlectedInfo(PreferenceManager.getJsonFromObject(lastChildSelected));
													Intent intent = new Intent(
															AllKidActivity.this,
															SeesionKidHomeActivity.class);
													startActivity(intent);
													overridePendingTransition(R.anim.fadein,
															R.anim.fadeout);
												}
											}
										});
								dialogMile.show();
							}else{
								PreferenceManager.setKidSlectedInfo(PreferenceManager.getJsonFromObject(lastChildSelected));
								Intent intent = new Intent(
										AllKidActivity.this,
										SeesionKidHomeActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							}
						}

					} else {
						if (gr != null && gr.getMessage() != null) {
							UIUtils.showToast(AllKidActivity.this,
									gr.getMessage());
						}
					}
					// Runs after every response, success or failure, and closes the dialog opened
					// in startDataDownLoader.
					hideDialogLoading();
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					// No background work of its own.
					return null;
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_all_kid_activity);
		Bundle bd = getIntent().getExtras();
		if (bd != null && bd.containsKey(SHOW_AS_TYPE)) {
			typeShow = bd.getString(SHOW_AS_TYPE);
		}
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the grid after returning from adding, editing or
		// deleting a kid.
		loadDataAllKid();
	}

	private void initLayout() {
		listChild = (PullToRefreshGridView) findViewById(R.id.list_kid);
		Button btn = (Button) findViewById(R.id.btn_add_kid);
		btn.setOnClickListener(this);

		TextView txt = (TextView) findViewById(R.id.txt_temp);

		// The response handler applies these visibility rules again once the kid count is known.
		if (typeShow.equals("kid")) {
			btn.setVisibility(View.GONE);
			txt.setText("Okay kids, select your avatar below");
		} else {
			btn.setVisibility(View.VISIBLE);
			txt.setText("Okay Mom, select your kid's profile from the list below");
		}

		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			getSlidingMenu().showMenu();
			break;
		case R.id.item_child:
			// Grid items carry the kid id as a String tag. The id is looked up in the current
			// adapter to get the full Children object.
			String kidId = ((String) v.getTag());
			Children child = mAdapter.getItemById(kidId);
			lastChildSelected = child;
			// In kid sign-in the milestone is fetched before entering the session. In mom sign-in
			// the profile opens with the kid serialized as JSON.
			if (PreferenceManager.typeSignIn == "kid") {
				doLoadMile(kidId);
			} else {
				StartKidProfilePage(PreferenceManager.getJsonFromObject(child));
			}
			break;
		case R.id.btn_add_kid:
			StartAddKidPage(false, "");
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	/**
	 * Builds the request envelope from the action name, the access token and the user id,
	 * serializes it to JSON and posts it tagged ACTION_MOM_GET_ALL_KID. Without a connection
	 * nothing is sent and no loading dialog appears.
	 */
	public void loadDataAllKid() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_kid_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());

		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST,
					json,
					RequestDataFactory.ACTION_MOM_GET_ALL_KID);
			startDataDownLoader(data);
		}
	}

	/**
	 * Same envelope as loadDataAllKid with the kid id added, tagged so the response reaches the
	 * milestone branch.
	 */
	private void doLoadMile(String kidId) {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("kid_milestone_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setKidId(kidId);

		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST,
					json,
					RequestDataFactory.ACTION_KID_GET_MILE_STONE);
			startDataDownLoader(data);
		}
	}
	
	/**
	 * Same shape with the delete action. On success the response handler reloads the list.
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
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST,
					json,
					RequestDataFactory.ACTION_MOM_DELETE_KID);
			startDataDownLoader(data);
		}
	}

	
	/**
	 * A new adapter is created on each list load. This activity is also passed as the last
	 * argument, and item taps arrive in onClick as item_child.
	 */
	public void initDataAdapter() {
		mAdapter = new ListKidAdapter(this, listKid, typeShow, this);
		listChild.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// The shared downloader's current task is ended with ExitTask before the new post is
			// queued. The loading dialog stays up until onCompleted hides it.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			showDialogLoading();
		}
	}

	@Override
	protected void onPause() {
		// The downloader task is ended when the screen pauses, and onResume starts a fresh list
		// request.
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
		super.onDestroy();
	}

	/**
	 * The add button calls this with false and an empty string.
	 */
	public void StartAddKidPage(boolean isModify, String childInfo) {
		Intent intent = new Intent(this, AddKidActivity.class);
		intent.putExtra("extra_modify", isModify);
		intent.putExtra("extra_child_info", childInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * The kid JSON is both cached as the selected kid and passed as an intent extra.
	 */
	public void StartKidProfilePage(String childInfo) {
		Intent intent = new Intent(this, KidProfileActivity.class);
		PreferenceManager.setKidSlectedInfo(childInfo);
		intent.putExtra("extra_child_info", childInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * Unlike the profile page, the kid JSON goes only to PreferenceManager and not into the
	 * intent.
	 */
	public void StartWelcomeKidPage(String childInfo) {
		Intent intent = new Intent(this, WelcomeKidHomeActivity.class);
		PreferenceManager.setKidSlectedInfo(childInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
