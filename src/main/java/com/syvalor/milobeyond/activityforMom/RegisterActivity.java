/*
 * A registration screen that collects name, email, mobile, address, password, pincode, birthday, a
 * terms tick and an optional avatar, checks them in doRegister, and posts a "sign_up" JSON request
 * through a DataDownloader. The download listener set up in onCreate shows a success dialog, and
 * dismissing that dialog finishes the activity. Fields carry state between callbacks: the password
 * TextWatcher sets checkPWStreng, the date picker sets selectedDate, and onActivityResult sets
 * bitmap; doRegister reads all three. The checkLoading flag blocks repeated sign-up taps and is
 * cleared by every validation failure, by the completion listener and by the loading dialog's
 * dismiss or cancel callbacks. A Facebook login can prefill the name and email.
 */
package com.syvalor.milobeyond.activityforMom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.activity.MenuDictionaryActivity;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.myinterface.EventDialog;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every button on the screen; onClick passes any id it does not
 * handle to BasicActivity.onClick.
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {

	private EditText edtName, edtEmail, edtMobile, edtAddress, edtPassword, edtRePassword, edtPincode;
	private TextView txtQuestion, txtQuestion2, txtBirthday, tvNoticePassword;
	private Date selectedDate;
	private ImageView checkRead;
	private LinearLayout layoutTextPhoto;
	private RoundedImageView imgAvatar;
	private DatePickerDialog datePickerDialog;

	private JsonInfoUsing dataPost;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
	 * pick from a camera capture.
	 */
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	private Intent pictureActionIntent = null;
	/**
	 * The file the camera is told to write to. It is set by the Camera button, saved in
	 * onSaveInstanceState and restored in onCreate, so the CAMERA_REQUEST result can still find
	 * the file.
	 */
	private Uri imageUri;
	/**
	 * The decoded avatar after any EXIF rotation. It stays null until a picture loads, and
	 * doRegister sends it as base64 only when it is not null.
	 */
	private Bitmap bitmap;

	private DataDownloader mDataDownloader;
	/**
	 * The state of the terms checkbox, toggled by imgCheck; doRegister refuses to submit while it
	 * is false.
	 */
	boolean checked = false;
	/**
	 * True from a sign-up tap until the request ends or validation fails; while it is true,
	 * further sign-up taps do nothing.
	 */
	boolean checkLoading = false;
	
	/**
	 * The last strength label built by the TextWatcher, applied again when the password field
	 * loses focus.
	 */
	private String levelString = "";
	/**
	 * Password strength from 1 to 4, mapped from the level part of getStrengPassword; doRegister
	 * needs at least 2. It starts at 1, so an untouched password counts as weak.
	 */
	int checkPWStreng=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_register);
		// Restores the camera target after a recreation, for example when the system destroyed
		// this activity while the camera app was open.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		
		mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCompleted(Object key, String result) {
								
				// The key is cast to RequestData; its type field tells which request finished.
				RequestData contentKey = (RequestData) key;
				int type = contentKey.type;	
				
				GenericResponse gr = GenericResponse.parse(result);
				
				// A null result, a response that does not parse, or one not marked succeeded
				// counts as failure; a toast appears only when the response carries a message.
				if(result == null || gr == null || !gr.isSucceed()){					
					if(gr != null && gr.getMessage() != null){
						UIUtils.showToast(RegisterActivity.this, gr.getMessage());
					}
						
				} else {
					
					// Only the register request leads to the success dialog; any other successful
					// type just falls through to the cleanup below.
					if(type == RequestDataFactory.ACTION_MOM_REGISTER){
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(RegisterActivity.this, R.style.DialogCustomTheme);
						myAlertDialog.setMessage(getResources().getString(R.string.thank_page_dlg_sign_success));
						myAlertDialog.setPositiveButton(getResources().getString(R.string.thank_page_dlg_sign_success_button), null);
						// Dismissal covers both the positive button (its listener is null) and
						// back, and either one closes the screen.
						myAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						myAlertDialog.show();
					}
					
				}
				// Runs on both success and failure, so the sign-up button works again and the
				// loading dialog goes away.
				checkLoading = false;
				hideDialogLoading();
			}
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}

		});
		initLayout();
	}
	
	/**
	 * Binds the views, routes their clicks to onClick, loads the terms WebView and attaches the
	 * password strength listeners.
	 */
	private void initLayout()	{

		this.initWebView();
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvNoticePassword = (TextView) findViewById(R.id.tv_password_notice);

		txtQuestion = (TextView) findViewById(R.id.txt_question);
		txtQuestion2 = (TextView) findViewById(R.id.txt_question_2);
		Button btn = (Button) findViewById(R.id.btn_sign_up);
		btn.setOnClickListener(this);

		Button btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnFacebook.setOnClickListener(this);

		Button btnQuestion = (Button) findViewById(R.id.btn_question);
		btnQuestion.setOnClickListener(this);

		Button btnQuestion2 = (Button) findViewById(R.id.btn_question_2);
		btnQuestion2.setOnClickListener(this);

		checkRead = (ImageView) findViewById(R.id.imgCheck);
		checkRead.setOnClickListener(this);

		imgAvatar = (RoundedImageView) findViewById(R.id.btn_add_photo);
		imgAvatar.setOnClickListener(this);

		edtName = (EditText) findViewById(R.id.edt_name);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		edtAddress = (EditText) findViewById(R.id.edt_address);
		edtPassword = (EditText) findViewById(R.id.edt_pass);
		edtRePassword = (EditText) findViewById(R.id.edt_repass);
		edtPincode = (EditText) findViewById(R.id.edt_pincode);

		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		txtBirthday.setOnClickListener(this);

		layoutTextPhoto = (LinearLayout) findViewById(R.id.layout_add_photo);

		final ImageView imgStrengPW = (ImageView) findViewById(R.id.img_strengpassword);
		
		// On leaving the field, the last computed strength label is shown again.
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)	{
					tvNoticePassword.setText(levelString);
				}
			}
		});
		
		edtPassword.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged(Editable  s)	{	 
		    	// Only the level after the ';' is used, and it is always 0 to 3. Example: "abcdef"
		    	// gives "1;0" (weak, 1), "Abcdef" gives "2;1" (2), "Abcde1" gives "3;2" (3),
		    	// "Abcd1!" gives "4;3" (4), and "abcd1!" gives "1;2", which also maps to 3.
		    	String[] splitString	= getStrengPassword(s.toString()).split(";");
		    	if(splitString[1].equals("0"))
		    	{
		    		levelString		= getResources().getString(R.string.register_request_passwordlevel_1);
		    		imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_weak));
		    		// Only the weak level turns the notice red; every other level sets it back to
		    		// white.
		    		tvNoticePassword.setTextColor(getResources().getColor(R.color.red));
		    		checkPWStreng = 1;
		    	}
		    	else if(splitString[1].equals("1"))
		    	{
		    		levelString		= getResources().getString(R.string.register_request_passwordlevel_2);
		    		imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_okay));
		    		tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
		    		tvNoticePassword.setText(levelString);
		    		checkPWStreng = 2;
		    	}
		    	else if(splitString[1].equals("2"))
		    	{
		    		levelString		= getResources().getString(R.string.register_request_passwordlevel_3);
		    		imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_medium));
		    		tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
		    		tvNoticePassword.setText(levelString);
		    		checkPWStreng = 3;
		    	}
		    	else if(splitString[1].equals("3"))
		    	{
		    		levelString		= getResources().getString(R.string.register_request_passwordlevel_4);
		    		imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_strong));
		    		tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
		    		tvNoticePassword.setText(levelString);
		    		checkPWStreng = 4;
		    	}
		    	// Runs after every branch, so the weak label is shown too, even though that branch
		    	// does not set the text itself.
		    	tvNoticePassword.setText(levelString);
		    }
		    public void  beforeTextChanged(CharSequence  s, int  start, int  count, int  after) { 
		    }
		    public void  onTextChanged(CharSequence  s, int  start, int  before, int  count)   {
		    }
		});

	}

	// returns "request;level"; the second value drives the strength indicator
	public String	getStrengPassword(String string)
	{
		String	character;
		int		resultLevel		= 0;
		int		resultRequest	= 0;
		int 	check = 0;				//0: not upcase,lowcase yet  ||  1: upcase true  ||  2: lowcase true

		// Any string shorter than 6 characters returns "0;0" at once, whatever it contains.
		if(string.length()	>= 6)		// level 1
			resultRequest	= 1;
		else
			return new StringBuilder().append(resultRequest).append(";").append(resultLevel).toString();
		
		
		// Digits, '.', '?', space and special characters are skipped here. Only letters reach the
		// case checks.
		for(int i=0; i < string.length(); i++)
		{
		
			// One character at a time, as a String, so the regex and case checks below can be used
			// on it.
			character	= string.substring(i,i+1);
			if(!character.matches("[a-zA-Z]*"))
			{
				continue;
			}

			// Only ASCII letters get this far, so each character is exactly one of upper or lower
			// case. The first letter sets check, and the first letter of the other case ends the
			// loop with level 1.
			if(character.equals(character.toUpperCase()))	//check upper case
			{
				if(check	== 0)
					check	= 1;
				else if(check	== 2)	//lowcase true
				{
					// Example: for "abcDef", 'a' sets check to 2 and 'D' then breaks here with
					// request 2 and level 1.
					resultRequest	= 2;	//level 2
					resultLevel++;			//  ->increase result level
					break;
				}
			}
			if(character.equals(character.toLowerCase()))	//check lower case
			{
				if(check	== 0)
					check	= 2;
				else if(check	== 1)	//upcase true
				{
					resultRequest	= 2;	//level 2
					resultLevel++;			//  ->increase result level
					break;
				}
			}
		}
		
		// With mixed case, a digit adds one level and a special character adds one more, but the
		// special bonus needs the digit. Without a digit, a special character still adds one, so
		// "Abcdef!" scores 2.
		if(resultRequest	== 2)	//select current level is 2
		{
			if(string.matches(".*\\d.*"))	// check have number
			{
				resultRequest	= 3;		// level 3
				resultLevel++;
				
				// A special character here is anything outside letters, digits, '.', '?' and
				// space, so "Abcde1." gets no extra level.
				if(!string.matches("[a-zA-Z0-9.? ]*"))	// check have special character
				{
					resultRequest	= 4;		// level 4
					resultLevel++;
				}
			}
			else if(!string.matches("[a-zA-Z0-9.? ]*"))	// check have special character
			{
				resultRequest	= 2;		// level 2
				resultLevel++;
			}
		}
		
		else if(resultRequest	== 1)	//select current level is 1
		{
			// Without mixed case, a digit alone adds nothing, a digit with a special character
			// adds 2, and a special character alone adds 1. Example: "abcdef!" gives "1;1".
			if(string.matches(".*\\d.*"))	// check have number
			{
				resultRequest	= 1;
				if(!string.matches("[a-zA-Z0-9.? ]*"))	// check have special character
				{
					resultLevel++;
					resultLevel++;
				}
			}
			else if(!string.matches("[a-zA-Z0-9.? ]*"))	// check have special character
			{
				resultRequest	= 1;
				resultLevel++;
			}
		}
		
		// Written as request then level, for example "4;3" for "Abcd1!".
		return new StringBuilder().append(resultRequest).append(";").append(resultLevel).toString();
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.txt_birthday:
			showPickerDialog();
			break;
		case R.id.btn_add_photo:
			startChoosePhotoDialog();
			break;
		case R.id.btn_question:
			if (txtQuestion.getVisibility() == View.VISIBLE)
				txtQuestion.setVisibility(View.GONE);
			else
				txtQuestion.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_question_2:
			if (txtQuestion2.getVisibility() == View.VISIBLE)
				txtQuestion2.setVisibility(View.GONE);
			else
				txtQuestion2.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_sign_up:
			// The flag is set before the checks; each early return in doRegister clears it again.
			if (!checkLoading) {
				checkLoading = true;
				doRegister();
			}

			break;
		case R.id.btn_facebook:
			// If not logged in, the login listener's onLogin fetches the profile afterwards;
			// otherwise the profile is fetched at once.
			if (!mSimpleFacebook.isLogin()) {
				mSimpleFacebook.login(onLoginListener);
			} else {
				getProfileFB();
			}

			break;
		case R.id.imgCheck:
			// Switches between the two check icons and flips the flag that doRegister checks.
			if (checked) {
				checkRead.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_no));
				checked = false;
			} else {
				checkRead.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_yes));
				checked = true;
			}

			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/*
	 * Show Pickerdialog
	 */
	
	private void showPickerDialog() {
		// Stops a second picker from opening while one is showing. Each new picker starts on
		// today's date.
		if (datePickerDialog == null || !datePickerDialog.isShowing()) {
			final Calendar calendar = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(
					this,
					R.style.MyTheme,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// A fresh Calendar keeps the current time of day; only year, month and
							// day come from the picker, and both use zero-based months.
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// An underage date shows a toast and leaves any earlier selectedDate
							// and label as they were.
							if (!PreferenceManager
									.isValidAgeMore18(calendar.getTime())) {

								UIUtils.showToast(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.register_dlg_error_birthday_18));

							} else {

								Date dateOfBirth = calendar.getTime();
								// Shown as dd/MM/yyyy; doRegister sends the same date as yyyyMMdd.
								txtBirthday.setText(DateFormat.format(
										"dd/MM/yyyy", dateOfBirth));
								selectedDate = dateOfBirth;
							}

						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		}
	}


	final OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			// Only onFail hides the loading dialog; onException and onNotAcceptingPermissions just
			// show "Error FB".
			hideDialogLoading();
			showDialogNotify("", reason);
		}

		@Override
		public void onException(Throwable throwable) {
			showDialogNotify("", "Error FB");
		}

		@Override
		public void onThinking() {

		}

		@Override
		public void onLogin() {
			getProfileFB();
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			showDialogNotify("", "Error FB");
		}

	};
	
	private void getProfileFB(){
		// The loading dialog stays up until the profile call completes or fails.
		showDialogLoading();
		mSimpleFacebook.getProfile(new OnProfileListener(){

			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);				
				hideDialogLoading();
				// Fills in the name as "first last" and the email; the user can still edit both
				// before signing up.
				edtName.setText(response.getFirstName() + " " + response.getLastName());
				edtEmail.setText(response.getEmail());			
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				hideDialogLoading();
				showDialogNotify("", reason);
			}
			
			
		
		});
	}

	/**
	 * Checks run in this order: name, email and password, birthday present, mobile length,
	 * strength, matching passwords, pincode, terms. The first failure shows its toast, clears
	 * checkLoading and stops.
	 */
	private void doRegister() {

		// Every field is trimmed before it is checked and before it is sent.
		String name = edtName.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		String mobile = edtMobile.getText().toString().trim();
		String address = edtAddress.getText().toString().trim();
		String pass = edtPassword.getText().toString().trim();
		String confirmPass = edtRePassword.getText().toString().trim();
		String pincode = edtPincode.getText().toString().trim();

		if (!validateFieldsName(name)) {
			
			checkLoading = false;
			return;
		}

		if (!validateFieldsEmailPass(email, pass)) {
			checkLoading = false;
			return;
		}

		if (selectedDate != null) {
			
			// The server format for the birth date, for example a date picked on day 5 of month 3
			// becomes year followed by "0305".
			String dateOfBirth = (String) DateFormat.format("yyyyMMdd", selectedDate);
			// Counts characters, not digits: 8 to 13 passes, so "12345678" is accepted and a
			// 14-character number is not.
			if (mobile.trim().length() < 8 || mobile.trim().length() > 13) {
				
				UIUtils.showToast(RegisterActivity.this, getResources().getString(R.string.register_dlg_error_phone));
				checkLoading = false;
				return;
				
			}

			// Below 2 means the level was 0, the weak case.
			if (checkPWStreng < 2) {
				
				UIUtils.showToast(RegisterActivity.this,
						getResources().getString(R.string.register_dlg_pw_streng));
				checkLoading = false;
				return;
				
			}

			if (!confirmPass.equals(pass)) {
				
				UIUtils.showToast(RegisterActivity.this, getResources()
						.getString(R.string.register_dlg_error_unmatchpass));
				checkLoading = false;
				return;
				
			}

			// Exactly 4 characters are required; what they are is not checked.
			if (pincode.length() != 4) {
				UIUtils.showToast(RegisterActivity.this,
						getResources().getString(R.string.register_dlg_error_pincode));
				checkLoading = false;
				return;
			}

			if (!checked) {
				UIUtils.showToast(RegisterActivity.this,
						getResources().getString(R.string.register_dlg_error_uncheck));
				checkLoading = false;
				return;
			}

			dataPost = new JsonInfoUsing();
			dataPost.setAction("sign_up");
			// The access token comes from PreferenceManager, keyed by the email being registered.
			dataPost.setAccess_token(PreferenceManager.getAccessToken(email));

			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setUserType("beyond");
			dataContent.setPlatform("Android");
			dataContent.setName(name);
			dataContent.setEmail(email);
			dataContent.setMobile(mobile);
			dataContent.setAddress(address);
			dataContent.setPassword(pass);
			dataContent.setConfirm_password(confirmPass);
			dataContent.setPincode(pincode);
			dataContent.setDob(dateOfBirth);
			// The avatar is sent only if a bitmap was decoded from the picked picture or the
			// camera.
			if(bitmap != null)
				dataContent.setAvatarBase64(PreferenceManager.parseImageToFormatBase64(bitmap));

			dataPost.setData(dataContent);

			// With no connection, nothing is sent and no toast is shown; only the flag is cleared
			// so the user can try again.
			if (PreferenceManager.isConnectionAvailable(this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				// ACTION_MOM_REGISTER is the type that onCompleted checks before showing the
				// success dialog.
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_MOM_REGISTER);
				startDataDownLoader(data);
			} else {
				checkLoading = false;
			}

		} else {

			UIUtils.showToast(RegisterActivity.this, getResources().getString(R.string.register_dlg_error_birthday_01));
			checkLoading = false;
		}

	}

	/**
	 * Rejects an empty name, then accepts 1 to 23 characters; a 24-character name gets the
	 * too-long toast.
	 */
	protected boolean validateFieldsName(String strName) {
		boolean bname;
		if (strName == null || strName.length() <= 0)	{
			UIUtils.showToast(	RegisterActivity.this, 
								getResources().getString(R.string.register_dlg_error_forgot_name));
			return false;
		}

		int nlen = strName.length();
		bname = (nlen > 0 && nlen < 24);
		if (!bname)	{
			UIUtils.showToast(	RegisterActivity.this, 
								getResources().getString(R.string.register_dlg_error_toolongname));
			return false;
		}

		return true;
	}

	/**
	 * Both email and password must be non-empty before the email format is checked; the password's
	 * format is not checked here.
	 */
	protected boolean validateFieldsEmailPass(String strEmail, String strPass) {
		boolean bemail;
		if (strEmail == null || strEmail.length() <= 0 || strPass == null || strPass.length() <= 0)
		{
			UIUtils.showToast(	RegisterActivity.this,
								getResources().getString(R.string.register_dlg_error_forgot_emailpass));
			return false;
		}

		bemail = validateEmailFormat(strEmail);
		if (!bemail)
		{
			UIUtils.showToast(	RegisterActivity.this,
								getResources().getString(R.string.register_dlg_error_306));
			return false;
		}

		return true;
	}

	protected boolean validateEmailFormat(String strEmail) {
		String expression = null;
		boolean bemail = false;
		if (UIUtils.hasFroyo()) {
			bemail = Patterns.EMAIL_ADDRESS
					.matcher(strEmail).matches();
		} else {
			expression = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
			CharSequence inputStr = strEmail;
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) { bemail = true; }
		}

		return bemail;
	}

	protected boolean validatePassFormat(String strPass) {
		// Allows 0 to 20 letters or digits, so an empty string also matches.
		final String PASSWORD_PATTERN = "^[a-zA-Z0-9]{0,20}$";
		return strPass.matches(PASSWORD_PATTERN);
	}

	/**
	 * Counts onPageFinished calls, which limits how often the terms HTML is reloaded.
	 */
	int coutloadWeb = 0;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebView myWebView = (WebView) findViewById(R.id.tv_term_of_use);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start is stopped. Link clicks are routed by URL substring: "aaa"
				// opens MenuDictionaryActivity with type "temp", and "bbb" opens it with type
				// "privacy".
				view.stopLoading();
				
				if (url.contains("aaa")){
					Intent termItent = new Intent(RegisterActivity.this, MenuDictionaryActivity.class);
					termItent.putExtra("type", "temp");
					startActivity(termItent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				} else if (url.contains("bbb")) {
					Intent privaItent = new Intent(RegisterActivity.this, MenuDictionaryActivity.class);
					privaItent.putExtra("type", "privacy");
					startActivity(privaItent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// While the count is below 5, each finish loads the same HTML again, so no reload
				// is issued after the fifth finish.
				coutloadWeb++;

				if (coutloadWeb < 5)
					view.loadDataWithBaseURL(null, "<html><body style=\"background-color:transparent;\"><font size=\"3\" color=" +
							 "#424a45" +" >I have read and agreed with the <a href=\"http://aaa\" style=\"color: "+ "#FFFFFF" +"\">Terms of Use</a> and <a href=\"http://bbb\" " +
							 " style=\"color: "+ "#FFFFFF" +"\"" +
									">Privacy Policies</a>(*)."
							+ "</font>"
							+ "</body></html>", "text/html", "utf-8", null);
			}
		});

		myWebView.getSettings().setJavaScriptEnabled(true);

		// Fully transparent, matching the transparent body in the HTML.
		myWebView.setBackgroundColor(Color.TRANSPARENT);

		// The first load. Its HTML is the same as the reload above, with the links that
		// onPageStarted intercepts.
		myWebView
				.loadDataWithBaseURL(
						null,
						"<html><body style=\"background-color:transparent;\"><font size=\"3\" color=" 
								+ "#424a45" +" >I have read and agreed with"
								+ " the <a href=\"http://aaa\" style=\"color: "+ "#FFFFFF" +"\">Terms of Use</a> and " +
								  "<a href=\"http://bbb\"  style=\"color: "+ "#FFFFFF" +"\">Privacy Policies</a>(*)."
								+ "</font>"
								+ "</body></html>", "text/html", "utf-8", null);
	}

	// --------------------- choose picture--------------------//

	private void startChoosePhotoDialog() {
		// The positive button picks from the gallery and the negative one uses the camera.
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Upload Pictures Option");
		myAlertDialog.setMessage("How do you want to set your picture?");
		myAlertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Picks from external images; the result comes back under GALLERY_PICTURE.
				pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
		myAlertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Makes the AvatarMilo folder in external storage if needed; the result of mkdirs
				// is not checked.
				File avatarDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/AvatarMilo/");
				if (!avatarDirectory.exists()) {
					avatarDirectory.mkdirs();
				}

				// 'k' is the hour from 1 to 24. After the replacements the name looks like
				// milo_avatarYYYY_MM_DD_H_MM_SS, with no file extension.
				String currenttime = DateFormat.format("yyyy-MM-dd k:mm:ss", System.currentTimeMillis()).toString();
				currenttime = currenttime.replace("-", "_");
				currenttime = currenttime.replace(":", "_");
				currenttime = currenttime.replace(" ", "_");

				String fileName = "milo_avatar" + currenttime;

				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/AvatarMilo/", fileName);
				// Stored in the field so the CAMERA_REQUEST result reads this same path.
				imageUri = Uri.fromFile(file);

				pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to imageUri rather than
				// return a thumbnail in the Intent.
				pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(pictureActionIntent, CAMERA_REQUEST);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});

		myAlertDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_PICTURE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Queries the picked content URI with no projection, then reads its file path
					// from the DATA column.
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					if (cursor != null) {
						// if media file selected
						cursor.moveToFirst();
						// When the column is missing or the file will not decode, the method
						// returns and the avatar stays as it was.
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						String fileSrc = idx < 0 ? null : cursor.getString(idx);
						cursor.close();
						// A picture that cannot be read leaves the avatar as it was.
						Bitmap picked = fileSrc == null ? null : decodeFile(fileSrc);
						if (picked == null) {
							return;
						}
						// Same width and height, so no resizing happens here; decodeFile has
						// already done the downsampling.
						bitmap = Bitmap.createScaledBitmap(picked, picked.getWidth(), picked.getHeight(), false);
						layoutTextPhoto.setVisibility(View.GONE);

						try {
							int orientation;
							ExifInterface exif = new ExifInterface(fileSrc);
							orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

							// Only the three rotation tags are handled; normal, flipped or unknown
							// values leave the bitmap upright as decoded.
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_270:
								bitmap = rotateImage(bitmap, 270);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								bitmap = rotateImage(bitmap, 180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_90:
								bitmap = rotateImage(bitmap, 90);
								break;
							}

							imgAvatar.setImageBitmap(bitmap);

						} catch (IOException e) {
							imgAvatar.setImageBitmap(bitmap);
							e.printStackTrace();
						}

					} else {
						// no cursor: load straight from the uri path
						BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), data.getData().getPath());
						// This path builds the bitmap straight from the URI path, with no
						// downsampling and no EXIF rotation.
						bitmap = bmpDrawable.getBitmap();
						imgAvatar.setImageDrawable(bmpDrawable);
						layoutTextPhoto.setVisibility(View.GONE);
					}

				}

			}

		} else if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				// imageUri is set by the Camera button in startChoosePhotoDialog and kept across a
				// recreation. The capture is downsampled to under 1024 a side.
				Bitmap taken = decodeFile(imageUri.getPath());
				if (taken == null) {
					return;
				}
				// Follows the same steps as the gallery path: downsampled decode, EXIF rotation,
				// then display.
				bitmap = Bitmap.createScaledBitmap(taken, taken.getWidth(), taken.getHeight(), false);
				layoutTextPhoto.setVisibility(View.GONE);
				try {
					int orientation;
					ExifInterface exif = new ExifInterface(imageUri.getPath());
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						bitmap = rotateImage(bitmap, 270);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						bitmap = rotateImage(bitmap, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						bitmap = rotateImage(bitmap, 90);
						break;
					}

					imgAvatar.setImageBitmap(bitmap);
				} catch (IOException e) {
					imgAvatar.setImageBitmap(bitmap);
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the superclass state and adds the camera target under "imageUri", the key onCreate
		// reads.
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so its file location must survive a recreation.
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Makes two passes. The first reads only the dimensions; then the width and height are halved
	 * until both are under 1024, doubling the sample size each time. Example: 4000x3000 becomes
	 * 2000x1500 and then 1000x750, so inSampleSize is 4. The second decode returns null if the
	 * file cannot be decoded, and both callers check for that.
	 */
	public Bitmap decodeFile(String filePath) {
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp >= 1024 || height_tmp >= 1024) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else {
				break;
			}
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, o2);
	}

	private Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Builds a new bitmap through the rotation matrix with filtering. A 90 or 270 degree turn
		// swaps the width and height.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; it returns 0 for any other tag
	 * and when the file cannot be read.
	 */
	public static int getImageOrientation(String imagePath) {
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}
	
	/**
	 * Calls ExitTask on the downloader before queuing the new POST. The loading dialog's dismiss
	 * and cancel callbacks clear checkLoading, so closing it re-enables sign-up.
	 */
	private void startDataDownLoader(RequestData data){
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			showDialogLoading(new EventDialog() {

				@Override
				public void onSubmit(int value) {

				}

				@Override
				public void onDismiss(int value) {
					checkLoading = false;
				}

				@Override
				public void onCancel() {
					checkLoading = false;
				}

			});
		}
	}

	/**
	 * Calls ExitTask on the downloader before the superclass pause, and onStop and onDestroy do
	 * the same.
	 */
	@Override
	protected void onPause() {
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
