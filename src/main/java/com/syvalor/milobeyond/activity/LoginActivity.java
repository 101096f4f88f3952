/*
 * Signs a user in with email and password, then loads that user's clinics and each clinic's
 * classes one request at a time, and finally saves the profile and opens AllKidActivity. Every
 * request goes through startDataDownLoader, which cancels whatever the shared DataDownloader was
 * running, records the request in dataSent and shows the loading dialog. onCompleted picks the
 * next step from the reply's request type: sign-in leads to the clinic list, and the clinic list
 * leads to one class request per clinic. countClinic carries the position across these callbacks
 * while mUser gathers the results. A failed sign-in swaps the form for an error panel, which
 * offers resending the activation link when the server returns status -2.
 */
package com.syvalor.milobeyond.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.groboot.pushapps.PushManager;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.activityforMom.ForgotPasswordActivity;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.UserProfile;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BasicActivity implements
		android.view.View.OnClickListener {

	/**
	 * Views switched between the sign-in form and the error panel: layoutSignIn and layoutFooter
	 * are always shown when layoutError and imgShadow are hidden, and the reverse.
	 */
	TextView txtMessgeError;
	LinearLayout layoutFooter;
	ImageView imgShadow;
	Button btnResend;
	LinearLayout layoutSignIn;
	LinearLayout layoutError;
	EditText edtEmail;
	EditText edtPass;
	/**
	 * Index of the clinic whose classes are being fetched. Each clinic list that arrives starts it
	 * again at 0.
	 */
	int countClinic = 0;
	/**
	 * Taken from the sign-in reply; doLoadClinic and doLoadClass authenticate with these because
	 * preferences are written only once the whole chain has finished.
	 */
	String userId;
	String accessTokenUser;
	String clinicId;
	/**
	 * Body of the last request built; each do... method replaces it.
	 */
	JsonInfoUsing dataPost;
	/** The request whose reply is awaited; onPause drops it and onResume sends it again. */
	RequestData dataSent;

	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					// The key is the RequestData handed to addPOSTJson, so its type tells which
					// call this reply answers.
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					// Cleared so onResume does not resend a request that has already replied; the
					// next step in the chain sets it again through startDataDownLoader.
					dataSent = null;
					Gson gson = new Gson();
					GenericResponse gr = GenericResponse.parse(result);
					// A missing or unparsable reply counts as a failure. Only sign-in switches to
					// the error panel; clinic and class failures toast the server message (when
					// there is one) and the chain stops.
					if (result == null || gr == null || !gr.isSucceed()) {
						// if error show dialog error
						if (type == RequestDataFactory.ACTION_MOM_SIGN_IN) {
							layoutSignIn.setVisibility(View.INVISIBLE);
							layoutError.setVisibility(View.VISIBLE);
							layoutFooter.setVisibility(View.INVISIBLE);
							imgShadow.setVisibility(View.VISIBLE);
							// status -2: account link not activated yet
							if (gr != null && gr.getStatus() == -2) {
								txtMessgeError.setText(gr.getMessage());
								btnResend.setVisibility(View.VISIBLE);
							} else  {
								txtMessgeError
										.setText(getResources().getString(
												R.string.wrong_pass));
								btnResend.setVisibility(View.GONE);
							}
						} else if (type == RequestDataFactory.ACTION_LOAD_CLINIC) {
							if (gr != null) {
								UIUtils.showToast(LoginActivity.this,
										gr.getMessage());
							}
						} else if (type == RequestDataFactory.ACTION_LOAD_CLASS) {
							if (gr != null) {
								UIUtils.showToast(LoginActivity.this,
										gr.getMessage());
							}
						}
						// Hidden for every failed type, which ends any chain in progress.
						hideDialogLoading();
					} else {
						if (type == RequestDataFactory.ACTION_MOM_SIGN_IN) {
							mUser = new UserProfile();
							// The empty profile made on the line above is replaced at once by the
							// user parsed from the reply.
							mUser = gr.getData().getUser_data();
							userId = mUser.getId();
							accessTokenUser = mUser.getAccess_token();
								// The loading dialog stays up because doLoadClinic sends the next
								// request straight away.
								doLoadClinic();
						} else if (type == RequestDataFactory.ACTION_MOM_RESEND_ACTIVE_LINK) {
							hideDialogLoading();
							UIUtils.showToast(
									LoginActivity.this,
									"The active link has been sent to your email. Please check your mail box.");
							layoutSignIn.setVisibility(View.VISIBLE);
							layoutError.setVisibility(View.GONE);
							layoutFooter.setVisibility(View.VISIBLE);
							imgShadow.setVisibility(View.GONE);
						} else if (type == RequestDataFactory.ACTION_LOAD_CLINIC) {
							// Stored on the user so each clinic's class list can be attached to it
							// as class replies arrive.
							mUser.setListClinic(gr.getData().getListClinic());
							// A chain that failed or was left midway must not carry its index over.
							countClinic = 0;
							// An empty clinic list skips the class requests and finishes at once
							// through the else branch.
							if (countClinic < mUser.getListClinic().size()) {
								doLoadClass(mUser.getListClinic()
										.get(countClinic).getId());
							} else {
								hideDialogLoading();
								// The id, the token and the whole profile as JSON are saved only
								// here or at the end of the class chain, so an interrupted login
								// leaves no partial session stored.
								PreferenceManager.setUserId(mUser.getId());
								PreferenceManager.setUserAccessToken(mUser.getAccess_token());
								PreferenceManager.setUserInfo(gson.toJson(mUser));
								Intent intent = new Intent(LoginActivity.this,
										AllKidActivity.class);
								intent.putExtra("type_show", "kid");
								startActivity(intent);
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							}
						} else if (type == RequestDataFactory.ACTION_LOAD_CLASS) {
							// Requests run one after another, so this reply belongs to the clinic
							// at countClinic. With three clinics, replies fill indexes 0, 1 and 2;
							// after index 2 the test 2 < 2 fails and the login finishes.
							mUser.getListClinic().get(countClinic)
									.setListClass(gr.getData().getListClass());
							if (countClinic < mUser.getListClinic().size() - 1) {
								countClinic++;
								doLoadClass(mUser.getListClinic()
										.get(countClinic).getId());
							} else {
								hideDialogLoading();
								// Reset so a later login starts from the first clinic.
								countClinic = 0;
								PreferenceManager.setUserId(mUser.getId());
								PreferenceManager.setUserAccessToken(mUser.getAccess_token());
								PreferenceManager.setUserInfo(gson.toJson(mUser));
								Intent intent = new Intent(LoginActivity.this,
										AllKidActivity.class);
								intent.putExtra("type_show", "kid");
								startActivity(intent);
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							}
						}
					}
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}

			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_login);
		initLayout();
	}

	private void initLayout() {
		txtMessgeError = (TextView) findViewById(R.id.txt_error_messge);
		layoutFooter = (LinearLayout) findViewById(R.id.footer);
		imgShadow = (ImageView) findViewById(R.id.img_shadown);
		Button btnSign = (Button) findViewById(R.id.btn_sign_in);
		btnSign.setOnClickListener(this);
		Button btnSignTry = (Button) findViewById(R.id.btn_try_sign_in);
		btnSignTry.setOnClickListener(this);
		Button btnForgotPass = (Button) findViewById(R.id.btn_forgot_password);
		btnForgotPass.setOnClickListener(this);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnResend = (Button) findViewById(R.id.btn_resend_active);
		btnResend.setOnClickListener(this);
		layoutSignIn = (LinearLayout) findViewById(R.id.layout_login);
		layoutError = (LinearLayout) findViewById(R.id.layout_error);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the email also clears the password, so a password is not left paired
				// with a different address.
				if(edtEmail.length() == 0){
					edtPass.setText("");
				}
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns to the intro screen; CLEAR_TOP removes any activities above it, and finish
			// drops this screen.
			Intent intent = new Intent(LoginActivity.this,
					IntrodutionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			finish();
			break;
		case R.id.btn_sign_in:
			doSignIn();
			break;
		case R.id.btn_forgot_password:
			Intent iForgotPass = new Intent(LoginActivity.this,
					ForgotPasswordActivity.class);
			startActivity(iForgotPass);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.btn_try_sign_in:
			// Shows the form again without sending anything; the fields keep what was typed.
			layoutSignIn.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
			layoutFooter.setVisibility(View.VISIBLE);
			imgShadow.setVisibility(View.GONE);
			break;
		case R.id.btn_resend_active:
			doResendActiveLink();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void doLoadClinic() {
		// Asks for every clinic of the user, using the token from the sign-in reply rather than a
		// stored one.
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_clinic");
		dataPost.setAccess_token(accessTokenUser);

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(userId);
		dataPost.setData(dataContent);
		// With no connection, nothing is sent and the loading dialog left from sign-in is hidden,
		// so the chain stops there.
		if (PreferenceManager.isConnectionAvailable(LoginActivity.this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_LOAD_CLINIC);
			startDataDownLoader(data);
		} else {
			hideDialogLoading();
		}
	}

	/**
	 * Requests the classes of one clinic; its reply is attached to the clinic at countClinic.
	 */
	private void doLoadClass(String clinicID) {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_class_by_clinic");
		dataPost.setAccess_token(accessTokenUser);

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(userId);
		dataContent.setClinicId(clinicID);
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(LoginActivity.this)) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_LOAD_CLASS);
			startDataDownLoader(data);
		} else {
			hideDialogLoading();
		}
	}

	/**
	 * do sign in url POST
	 */
	private void doSignIn() {
		String email = edtEmail.getText().toString();
		String pass = edtPass.getText().toString();
		// Validation shows its own toast on failure, so nothing more is done here.
		if (validateFieldsEmailPass(email, pass)) {
			dataPost = new JsonInfoUsing();
			dataPost.setAction("sign_in");
			// The token sent with sign-in is looked up in preferences by email.
			dataPost.setAccess_token(PreferenceManager.getAccessToken(email));
			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setEmail(email);
			dataContent.setPassword(pass);
			dataContent.setPlatform("Android");
			dataContent.setDeviceId(PreferenceManager.getDeviceId());
			// The push service's device id goes as the app id, alongside the app's own device id.
			dataContent.setAppId(PushManager.getInstance(getApplicationContext()).getDeviceId());
			dataPost.setData(dataContent);
			if (PreferenceManager.isConnectionAvailable(LoginActivity.this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						RequestDataFactory.ACTION_MOM_SIGN_IN);
				startDataDownLoader(data);
			}
		}
	}

	private void doResendActiveLink() {
		String email = edtEmail.getText().toString();
		// Resending needs only the email, so the one-argument check is used.
		if (validateFieldsEmailPass(email)) {
			dataPost = new JsonInfoUsing();
			dataPost.setAction("resend_activate_submit");
			dataPost.setAccess_token(PreferenceManager.getAccessToken(email));
			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setEmail(email);
			dataPost.setData(dataContent);
			if (PreferenceManager.isConnectionAvailable(LoginActivity.this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						RequestDataFactory.ACTION_MOM_RESEND_ACTIVE_LINK);
				startDataDownLoader(data);
			}
		}
	}

	/**
	 * Validates name
	 * 
	 * @return If these fields are valid
	 */
	protected boolean validateFieldsName(String strName) {
		boolean bResult = false;

		// A name of 1 to 23 characters passes; a 24-character name shows the too-long toast, and
		// null or empty shows the missing-name toast.
		if (strName != null && strName.length() > 0) {
			int nlen = strName.length();

			boolean bname = nlen > 0 && nlen < 24;
			if (!bname) {
				UIUtils.showToast(
						this,
						getResources().getString(
								R.string.register_dlg_error_toolongname));
			} else
				bResult = true;
		} else {
			UIUtils.showToast(this,
					getResources()
							.getString(R.string.register_dlg_error_forgot_name));
		}

		return bResult;
	}

	/**
	 * Validates email & password
	 * 
	 * @return If these fields are valid
	 */
	protected boolean validateFieldsEmailPass(String strEmail, String strPass) {
		boolean bResult = false;

		// Null or empty in either field gives the missing email/password toast; otherwise a badly
		// formed email gives the format toast. Only one toast is shown.
		if (strEmail != null && strEmail.length() > 0 && strPass != null
				&& strPass.length() > 0) {
			// Email format
			if (!validateEmailFormat(strEmail))
				UIUtils.showToast(this, getResources()
						.getString(R.string.register_dlg_error_306));
			else
				bResult = true;
		} else
			UIUtils.showToast(this, getResources()
					.getString(R.string.register_dlg_error_forgot_emailpass));

		return bResult;
	}

	protected boolean validateFieldsEmailPass(String strEmail) {
		boolean bResult = false;

		if (strEmail != null && strEmail.length() > 0) {
			// Email format
			if (!validateEmailFormat(strEmail))
				UIUtils.showToast(this, getResources()
						.getString(R.string.register_dlg_error_306));
			else
				bResult = true;
		} else
			UIUtils.showToast(this, getResources()
					.getString(R.string.register_dlg_error_forgot_emailpass));

		return bResult;
	}

	protected boolean validateEmailFormat(String strEmail) {
		boolean bResult = false;

		if (UIUtils.hasFroyo()) {
			bResult = Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
		} else {
			CharSequence inputStr = strEmail;
			String expression = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);

			if (matcher.matches()) {
				bResult = true;
			}
		}
		return bResult;
	}

	protected boolean validatePassFormat(String strPass) {
		boolean bResult = false;

		// Accepts 0 to 20 letters or digits, so an empty password passes here.
		bResult = strPass.matches("^[a-zA-Z0-9]{0,20}$");
		return bResult;
	}

	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// Cancelling first keeps at most one request in flight on the shared downloader.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			dataSent = data;
			showDialogLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resends the request still awaiting a reply, so an interrupted chain goes on from the
		// step where it stopped.
		if (dataSent != null) {
			startDataDownLoader(dataSent);
		}
	}

	/**
	 * ExitTask drops the pending request when leaving the screen; onResume sends it again, so an
	 * interrupted chain goes on.
	 */
	protected void onPause() {
		if (mDataDownloader != null) {

			mDataDownloader.ExitTask();
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cancels the pending request here as in onPause.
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

	@Override
	public void onBackPressed() {
		// The back key does the same as the back button: it returns to the intro screen and closes
		// this one.
		Intent intent = new Intent(LoginActivity.this,
				IntrodutionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

}
