/*
 * Shows one entry of the app's text dictionary (what it is, FAQ, contact support, app version,
 * terms or privacy), chosen by the "type" intent extra. onCreate requests the whole dictionary,
 * and onCompleted loads the matching text into a WebView and sets a fixed title. Requests go
 * through startDataDownLoader, which cancels any earlier request and records the new one in
 * dataSent. onPause copies a pending request into dataDropped, and onResume sends it once more.
 */
package com.syvalor.milobeyond.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.DictionaryData;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

public class MenuDictionaryActivity extends BasicActivity implements
		android.view.View.OnClickListener {

	/**
	 * Key of the intent extra; the constants below are its accepted values.
	 */
	public static final String TYPE_DICTIONARY = "type";
	public static final String TYPE_WHAT = "what";
	public static final String TYPE_FAQ = "faq";
	public static final String TYPE_CONTACT_SUPPORT = "contact_support";
	public static final String TYPE_APP_VERSION = "app_version";
	public static final String TYPE_TERM = "temp";
	public static final String TYPE_PRIVACY = "privacy";
	private WebView webContent;
	private String stringType;
	private TextView txtTitle;
	private JsonInfoUsing dataPost;
	/** The request whose reply is awaited, and the one onPause dropped, which onResume sends again. */
	private RequestData dataSent;
	/**
	 * Set from dataSent in onPause; null when nothing was pending.
	 */
	private RequestData dataDropped;

	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					// Cleared so a request that has replied is not copied into dataDropped on the
					// next pause.
					dataSent = null;
					GenericResponse gr = GenericResponse.parse(result);
					// On failure the server message is toasted when the reply parsed; otherwise
					// nothing is shown.
					if (result == null || gr == null || !gr.isSucceed()) {
						if (gr != null) {
							UIUtils.showToast(MenuDictionaryActivity.this,
									gr.getMessage());
						}
					} else {
						if (type == RequestDataFactory.ACTION_DICTIONARY) {
							DictionaryData dic = gr.getData().getDictionary();
							// A type matching none of the six values loads nothing and leaves the
							// title unchanged.
							if (stringType.equals(TYPE_WHAT)) {
								initWebContent(dic.getMilo_champion());
								txtTitle.setText("WHAT IS MILO CHAMPION?");
							} else if (stringType.equals(TYPE_FAQ)) {
								initWebContent(dic.getFaq());
								txtTitle.setText("FREQUENTLY ASKED QUESTIONS");
							} else if (stringType
									.equals(TYPE_CONTACT_SUPPORT)) {
								initWebContent(dic.getContact_support());
								txtTitle.setText("CONTACT SUPPORT");
							} else if (stringType.equals(TYPE_APP_VERSION)) {
								initWebContent(dic.getApp_version());
								txtTitle.setText("APP VERSION");
							} else if (stringType.equals(TYPE_TERM)) {
								initWebContent(dic.getTerm_service());
								txtTitle.setText("REWARDS TERMS & CONDITIONS");
							} else if (stringType.equals(TYPE_PRIVACY)) {
								initWebContent(dic.getPrivacy_policy());
								txtTitle.setText("PRIVACY POLICY");
							}
						}
					}
					// Hidden after both success and failure.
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
		setContentView(R.layout.screen_dictionary);
		Bundle bd = getIntent().getExtras();
		// stringType stays null when the extra is absent.
		if (bd != null && bd.containsKey(TYPE_DICTIONARY)) {
			stringType = bd.getString(TYPE_DICTIONARY);
		}
		initLayout();
		// Called after initLayout because the reply writes into webContent and txtTitle.
		getDictionary();
	}

	/**
	 * init layout
	 */
	private void initLayout() {
		((LinearLayout) findViewById(R.id.layout_left))
				.setVisibility(View.GONE);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		webContent = (WebView) findViewById(R.id.wvData);
		txtTitle = (TextView) findViewById(R.id.title_page);
	}

	public void getDictionary() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_dictionary");
		// Uses the token and user id that the login flow saved in preferences.
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(MenuDictionaryActivity.this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_DICTIONARY);
			startDataDownLoader(data);
		}
	}

	private void initWebContent(String htmlData) {
		String mime = "text/html";
		String encoding = "utf-8";
		// Wrapped in a white font tag so the text shows over the transparent background set below.
		String s = "<font color='white'>" + htmlData + "</font>";
		// transparent background
		webContent.setBackgroundColor(0);
		webContent.loadDataWithBaseURL(null, s, mime, encoding, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			// Other ids, such as the menu button, are handled by BasicActivity.
			super.onClick(v);
			break;
		}
	}

	public void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// Cancelling first keeps one request in flight; dataSent lets onPause know what is
			// still pending.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			dataSent = data;
			showDialogLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dataDropped != null) {
			startDataDownLoader(dataDropped);
			// Cleared so a later resume does not send the same request again.
			dataDropped = null;
		}
	}

	@Override
	protected void onPause() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			dataDropped = dataSent;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mDataDownloader != null) {
			// onStop and onDestroy only cancel; onPause has already saved any pending request.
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
