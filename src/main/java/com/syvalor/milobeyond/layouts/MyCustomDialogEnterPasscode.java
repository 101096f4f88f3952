/*
 * Non-cancellable dialog that asks for a PIN and signs in with it. Save rejects blank input with a
 * toast; otherwise it builds a "sign_in_pincode" JSON request with the stored access token, user
 * id and PIN and posts it through a DataDownloader while the host BasicActivity shows its loading
 * dialog. The download listener hides that loading dialog and reports the outcome through
 * OnTypePassCode. ExitTask is called on the downloader before each new request and when the dialog
 * stops or is dismissed.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class MyCustomDialogEnterPasscode extends Dialog {
	private View v = null;
	private OnTypePassCode listerner;
	private DataDownloader mDataDownloader = null;
	private Activity mContext = null;
	private JsonInfoUsing dataPost;
	private EditText edtPass;
	private Button btn_save;
	private ImageView imgClose;

	/**
	 * The context must be a BasicActivity, because the request and its response cast it to show
	 * and hide the loading dialog.
	 */
	public MyCustomDialogEnterPasscode(final Activity context, OnTypePassCode listerner) {

		super(context,R.style.ThemeDialogCustom);
		// mGetContentListener is a field initialiser, so it is already assigned when the
		// constructor body runs and the downloader receives it, not null.
		mDataDownloader = new DataDownloader(mGetContentListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_enter_passcode);

		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		mContext = context;
		edtPass = (EditText)findViewById(R.id.edt_pass);
		edtPass.setFocusable(true);
		edtPass.requestFocus();
		
		InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the PIN can be typed at once; the edit field was given
		// focus just before.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, while the PIN sent later is the untrimmed
				// text.
				if(edtPass.getText().toString().trim().equals("")){
					UIUtils.showToast(context, "Please enter your PIN code");
				}else{
					doSignInCode();
				}
				
			}
		});
		
		imgClose = (ImageView)findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.listerner = listerner;
	}

	private void doSignInCode(){
		String code = edtPass.getText().toString();
		dataPost = new JsonInfoUsing();
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserPincode(code);
		dataContent.setUserId(PreferenceManager.getUserId());
		dataPost.setData(dataContent);
		
		dataPost.setAction("sign_in_pincode");
		// With no connection nothing is sent and no message is shown, so the dialog simply stays
		// open.
		if(PreferenceManager.isConnectionAvailable(mContext)){
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_MOM_SIGN_IN_CODE);
			startDataDownLoader(data);
		}
	}
	
	public void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// ExitTask runs before each new POST, the same step onStop and dismiss take.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			((BasicActivity) mContext).showDialogLoading();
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
	public void dismiss() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		super.dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
	
	private DataDownloader.OnDownloadCompletedListener mGetContentListener = new DataDownloader.OnDownloadCompletedListener() {

		@Override
		public void onCompleted(Object key, String result) {
			// The key is the RequestData handed to addPOSTJson, and its type field tells which
			// request answered.
			int type = ((RequestData) key).type;
			GenericResponse gr = GenericResponse.parse(result);
			// A null body, a body that is not JSON or a response whose isSucceed is false is
			// reported as an invalid passcode.
			if (result == null
					|| gr == null
					|| !gr.isSucceed()) {
				if (listerner != null) {
					listerner.OnError("Passcode is invalid!");
				}
				((BasicActivity) mContext).hideDialogLoading();
			} else {
				// A successful response to any other request type leaves the loading dialog
				// showing and calls neither callback.
				if (type == RequestDataFactory.ACTION_MOM_SIGN_IN_CODE) {
					((BasicActivity) mContext).hideDialogLoading();
					if (listerner != null) {
						listerner.OnSuccess("Passcode is invalid!");
					}
				}
			}
		}

		@Override
		public String doInBackgroundDebug(Object... params) {
			return null;
		}
	};

	/**
	 * Neither path in the download listener dismisses this dialog, so closing it after a result is
	 * left to the implementer.
	 */
	public interface OnTypePassCode {
		void OnSuccess(String content);

		void OnError(String error);
	}
}
