/*
 * Sends a forgot_password_submit request for a typed email and tells the user a reset email was
 * sent. The send button validates the address and builds a JsonInfoUsing body holding the email
 * and a token from PreferenceManager. The body is posted through mDataDownloader only when a
 * connection is available. The downloader's callback shows a dialog on success, and dismissing it
 * closes the screen; any failure shows a toast instead.
 */
package com.syvalor.milobeyond.activityforMom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BasicActivity implements View.OnClickListener {

	EditText edtEmail;
	Button btnResetPass;
	JsonInfoUsing dataPost;

	/**
	 * Any failure shows the same "Email Invalid!" toast, whatever the server's message: a null
	 * reply, an unparsed reply or an unsuccessful flag.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {
		@Override
		public void onCompleted(Object key, String result) {
			RequestData contentKey = (RequestData) key;
			int type = contentKey.type;
			GenericResponse gr = GenericResponse.parse(result);
			if (result == null || gr == null || !gr.isSucceed()) {
				UIUtils.showToast(ForgotPasswordActivity.this, "Email Invalid!");
			} else {
				if (type == RequestDataFactory.ACTION_FORGOT_PASSWORD) {
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this, R.style.DialogCustomTheme);
					myAlertDialog.setTitle("Forgot password");
					myAlertDialog.setMessage("An Email has been sent to your email address");
					myAlertDialog.setPositiveButton("OK", null);
					// Finishing from the dismiss listener closes the screen however the dialog
					// goes away, including the OK button, which has no click listener of its own.
					myAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					myAlertDialog.show();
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
		setContentView(R.layout.screen_forgot_password);
		initLayout();
	}

	private void initLayout() {
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		btnResetPass = (Button) findViewById(R.id.btn_send_email);
		btnResetPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_email:
			doRetSetPW();
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * An address that fails validation, or a missing connection, returns silently with no toast
	 * and no request.
	 */
	private void doRetSetPW() {
		String email = edtEmail.getText().toString();
		if (validateEmailFormat(email)) {
			dataPost = new JsonInfoUsing();
			dataPost.setAction("forgot_password_submit");
			// The token is looked up from PreferenceManager by the typed email, not from a stored
			// login.
			dataPost.setAccess_token(PreferenceManager.getAccessToken(email));
			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setEmail(email);
			dataPost.setData(dataContent);

			if (PreferenceManager.isConnectionAvailable(this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_FORGOT_PASSWORD);
				startDataDownLoader(data);
			}
		}
	}

	/*
	 * Validate Email address format
	 */
	protected boolean validateEmailFormat(String strEmail) {
		boolean matches = false;
		if (UIUtils.hasFroyo()) {
			matches = Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
		} else {
			String expression = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
			CharSequence inputStr = strEmail;

			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches())
				matches = true;
		}
		return matches;
	}

	/**
	 * ExitTask is called before each new POST; the loading dialog shown here is hidden again in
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
		super.onDestroy();
	}
}
