/*
 * Lets a signed-in mother edit her profile (name, email, birthday, phone, address, password, PIN
 * and avatar), starting from the user record held by PreferenceManager. doRegister checks the
 * edits locally, then posts a mom_edit_submit JSON request through the shared DataDownloader, and
 * every reply lands in one onCompleted callback that switches on the request type. A successful
 * submit starts a chain: refetch the user, fetch the clinic list, then fetch classes one clinic at
 * a time using countClinic as the cursor, and finally save the refreshed user and open
 * AllKidActivity. checkLoading blocks overlapping submits, and avatar photos come from the gallery
 * or camera through onActivityResult.
 */
package com.syvalor.milobeyond.activityforMom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles taps on its own views in onClick and passes unknown ids to BasicActivity.onClick; mUser,
 * mSimpleFacebook and the loading and notify dialogs are inherited rather than declared here.
 */
public class EditMomProfileActivity extends BasicActivity implements View.OnClickListener{
	private LinearLayout layoutTextPhoto;
	private RoundedImageView imgAvatar;
	/**
	 * The three password fields and the two PIN fields may be left empty; doRegister then applies
	 * only its consistency rules (confirmation equals new password, PIN empty or 4 characters).
	 */
	private EditText edtName, edtEmail, edtMobile, 
	edtAddress, edtOldPassword, edtPassword, edtRePassword, edtOldPinCode, edtPincode;
	/**
	 * Built in onCreate and used only in initData, to show the avatar that already exists at a
	 * URL.
	 */
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	/**
	 * Avatar from the last accepted photo, already downsampled and rotated upright; doRegister
	 * Base64-encodes this bitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	protected static final int GALLERY_PICTURE = 1;
	protected static final int CAMERA_REQUEST = 0;
	private DatePickerDialog datePickerDialog;
	/**
	 * Null means no birthday, which makes doRegister refuse to submit; the picker stores only
	 * dates that pass the over-18 check.
	 */
	private Date selectedDate;
	private TextView txtBirthday, tvNoticePassword, txtQuestion, txtQuestion2;
	/**
	 * Holds the request most recently built; each of the four request builders replaces it before
	 * sending.
	 */
	private JsonInfoUsing dataPost;
	/**
	 * Message for the latest strength level, shown again when the password field loses focus.
	 */
	private String levelString = "";
	/**
	 * Set only when a picked or captured photo returns RESULT_OK. With a decoded bitmap, it decides
	 * whether doRegister uploads the bitmap.
	 */
	private boolean isAvatarEditHasChange = false;
	/**
	 * File location handed to the camera through EXTRA_OUTPUT, read back in onActivityResult and
	 * kept across recreation by onSaveInstanceState.
	 */
	private Uri imageUri;
	private Intent pictureActionIntent = null;
	//Biến kiểm soát loading để tránh người dùng click quá nhiều
	boolean checkLoading = false;
	//Check coi password có đạt yêu cầu hay chưa
	int checkPWStreng = 1;
	/**
	 * Index of the clinic whose class list is being fetched; reset to 0 on any failed reply and
	 * after the last clinic's classes arrive.
	 */
	int countClinic = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_edit_mom_profile);
		// Restores the camera output location, so a capture that finishes after the activity was
		// recreated can still be decoded.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		// mUser must be loaded before initData reads it.
		mUser = PreferenceManager.getUserInfo();

		mImgLoader = ImageLoader.getInstance();
		// considerExifParams lets the loader rotate the remote avatar by its EXIF tag; local
		// photos are rotated by hand in onActivityResult instead.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// initLayout must run first, because initData writes into the views it looks up.
		initLayout();
		initData();
	}

	private void initLayout(){
		tvNoticePassword = (TextView)findViewById(R.id.tv_password_notice);
		txtQuestion = (TextView) findViewById(R.id.txt_question);
		txtQuestion2 = (TextView) findViewById(R.id.txt_question_2);

		Button btn = (Button) findViewById(R.id.btn_sign_up);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_question);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_question_2);
		btn.setOnClickListener(this);

		ImageView imgBack = (ImageView) findViewById(R.id.btn_back);
		imgBack.setOnClickListener(this);

		ImageButton btnMenu = (ImageButton)findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);

		imgAvatar = (RoundedImageView) findViewById(R.id.btn_add_photo);
		imgAvatar.setOnClickListener(this);

		edtName = (EditText) findViewById(R.id.edt_name);	
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		edtAddress = (EditText) findViewById(R.id.edt_address);
		edtOldPassword = (EditText) findViewById(R.id.edt_old_pass);
		edtPassword = (EditText) findViewById(R.id.edt_pass);
		edtRePassword = (EditText) findViewById(R.id.edt_repass);
		edtOldPinCode = (EditText) findViewById(R.id.edt_old_pincode);
		edtPincode = (EditText) findViewById(R.id.edt_pincode);
		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		txtBirthday.setOnClickListener(this);
		layoutTextPhoto = (LinearLayout) findViewById(R.id.layout_add_photo);

		// final so the anonymous TextWatcher below can swap the strength icon.
		final ImageView imgStrengPW = (ImageView)findViewById(R.id.img_strengpassword);

		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					tvNoticePassword.setText(levelString);
				}
			}
		});

		edtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the second value, the strength count from 0 to 3, drives the UI, and the
				// first is ignored. checkPWStreng becomes count + 1, so doRegister's checkPWStreng
				// < 2 test rejects a non-empty password whose count is 0.
				String[] splitString = getStrengPassword(s.toString()).split(";");
				if(splitString[1].equals("0")){
					levelString = getResources().getString(R.string.register_request_passwordlevel_1);  
					imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_weak));
					// Only the weakest level turns the notice red; the other levels set it white.
					tvNoticePassword.setTextColor(getResources().getColor(R.color.red));
					checkPWStreng = 1;
				}
				else if(splitString[1].equals("1")){
					levelString = getResources().getString(R.string.register_request_passwordlevel_2);  
					imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_okay));
					tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
					tvNoticePassword.setText(levelString);
					checkPWStreng = 2;
				}
				else if(splitString[1].equals("2")){
					levelString = getResources().getString(R.string.register_request_passwordlevel_3);  
					imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_medium));
					tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
					tvNoticePassword.setText(levelString);
					checkPWStreng = 3;
				}
				else if(splitString[1].equals("3")){
					levelString = getResources().getString(R.string.register_request_passwordlevel_4);  
					imgStrengPW.setImageDrawable(getResources().getDrawable(R.drawable.param_strong));
					tvNoticePassword.setTextColor(getResources().getColor(R.color.white));
					tvNoticePassword.setText(levelString);
					checkPWStreng = 4;
				}

				// The weakest branch sets only the colour, so this line is what shows its text.
				tvNoticePassword.setText(levelString);	
			}
		});
	}

	private void initData(){
		edtName.setText(mUser.getName());
		edtEmail.setText(mUser.getEmail());

		// The same pattern doRegister uses for the date it sends, so a stored dob is read back the
		// way it was written.
		String expectedPattern = "yyyyMMdd";
		SimpleDateFormat formatter = new SimpleDateFormat(expectedPattern);
		// If dob is missing or not yyyyMMdd, selectedDate stays null, the birthday stays empty, and
		// doRegister then refuses to submit until a date is picked.
		try {
			selectedDate = mUser.getDob() == null ? null : formatter.parse(mUser.getDob());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (selectedDate != null) {
			// Shown as day/month/year; the value sent stays yyyyMMdd.
			txtBirthday.setText(DateFormat.format("dd/MM/yyyy", selectedDate));
		}
		edtMobile.setText(mUser.getPhone());
		edtAddress.setText(mUser.getAddress());
		// An empty avatar URL shows the add-photo prompt; otherwise the image loader fetches the
		// URL and the prompt is hidden.
		if(mUser.getAvatar().equals("")){
			layoutTextPhoto.setVisibility(View.VISIBLE);
		}else{
			mImgLoader.displayImage(mUser.getAvatar(), imgAvatar, options);
			layoutTextPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "requestLevel;strengLevel". Under 6 characters the result is "0;0". Otherwise
	 * strengLevel counts three traits: mixed upper and lower case letters, a digit, and any
	 * character other than a letter, digit, dot, question mark or space. Traces: "abcdef" gives
	 * 1;0, "Abcdef" 2;1, "Abcde1" 3;2, "Abcd1!" 4;3, "abcde1" 2;1, "abcd!!" 1;1 and "Abcd!!" 2;2.
	 */
	public String getStrengPassword(String pw){
		int strengLevel = 0;
		int requestLevel = 0;
		// The length includes any spaces. Note that the caller trims the password in doRegister
		// but not here.
		if(pw.length() >= 6){
			requestLevel = 1;
			String character = "";
			int check = 0;
			for(int i = 0; i < pw.length(); i++){
				character = pw.substring(i, i+1);
				//Kiểm tra ký tự hiện tại có phải là ký tự hay không
				if(character.matches("[a-zA-Z]*")){
					//Kiểm tra coi ký tự đang check là viết hoa hay viết thường
					
					if(character.equals(character.toUpperCase())){
						// check records the case of the first letter seen (1 for upper, 2 for
						// lower). The first letter of the other case scores the mixed-case point
						// and ends the scan. Example "Abcdef": A sets check to 1, then b, with
						// check at 1, scores.
						if(check == 0){
							check = 1;
						}else if(check == 2){
							requestLevel = 2;
							strengLevel = strengLevel + 1;
							break;
						}
					}
					if(character.equals(character.toLowerCase())){
						if(check == 0){
							check = 2;
						}else if(check == 1){
							requestLevel = 2;
							strengLevel = strengLevel + 1;
							break;
						}
					}
				}
			}

			if(requestLevel == 2){
				//Kiểm tra string có chứa chữ số hay không
				
				if(pw.matches(".*\\d.*")){
					requestLevel = 3;
					strengLevel = strengLevel + 1;
					// Dot, question mark and space count as plain characters, so they never earn
					// the special-character point.
					if(!pw.matches("[a-zA-Z0-9.? ]*")){
						//Kiểm tra ký tự đặc biệt
						requestLevel = 4;
						strengLevel = strengLevel + 1;
					}
				}else if(!pw.matches("[a-zA-Z0-9.? ]*")){
					//Kiểm tra ký tự đặc biệt
					requestLevel = 2;
					strengLevel = strengLevel + 1;
				} 

			}else if(requestLevel == 1){
				//Kiểm tra string có chứa chữ số hay không
				if(pw.matches(".*\\d.*")){
					requestLevel = 2;
					strengLevel = strengLevel + 1;
					if(!pw.matches("[a-zA-Z0-9.? ]*")){
						//Kiểm tra ký tự đặc biệt
						strengLevel = strengLevel + 1;
					}
				}else if(!pw.matches("[a-zA-Z0-9.? ]*")){
					//Kiểm tra ký tự đặc biệt
					requestLevel = 1;
					strengLevel = strengLevel + 1;
				}
			}

		}
		return requestLevel + ";" + strengLevel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.txt_birthday:
			showPickerDialog();
			break;
		case R.id.btn_add_photo:
			startChoosePhotoDialog();
			break;
		// Each question button toggles its help text between visible and gone.
		case R.id.btn_question:
			if(txtQuestion.getVisibility() == View.VISIBLE){
				txtQuestion.setVisibility(View.GONE);
			}else{
				txtQuestion.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_question_2:
			if(txtQuestion2.getVisibility() == View.VISIBLE){
				txtQuestion2.setVisibility(View.GONE);
			}else{
				txtQuestion2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_sign_up:
			// checkLoading blocks repeat taps until validation fails, the device is found offline,
			// the server answers, or the loading dialog closes.
			if(!checkLoading){
				checkLoading = true;
				doRegister();
			}
			break;
		// Facebook only fills name and email into the form; nothing is sent until the submit
		// button is tapped.
		case R.id.btn_facebook:
			if(!mSimpleFacebook.isLogin()){
				mSimpleFacebook.login(onLoginListener );
			}else{
				getProfileFB();
			}
			break;
		default:
			super.onClick(v);
			break;
		}	
	}

	//DialogShowing cho ngày sinh
	private void showPickerDialog(){
		// A new picker is built only when none is on screen, so repeated taps cannot stack
		// dialogs. It always opens on today's date, not on selectedDate.
		if(datePickerDialog == null || !datePickerDialog.isShowing()){
			Calendar cal = Calendar.getInstance();
			datePickerDialog = 
					new DatePickerDialog(this, R.style.MyTheme, 
							new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.YEAR, year);
							// The picker's monthOfYear is zero-based, as Calendar.MONTH expects,
							// so it needs no adjustment.
							cal.set(Calendar.MONTH, monthOfYear);
							cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// A date that fails the over-18 check is refused with a toast, and
							// selectedDate keeps its earlier value.
							if (!PreferenceManager.isValidAgeMore18(cal.getTime())) {
								UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_birthday_18));
							} 
							else{
								Date dateOfBirth = cal.getTime();
								txtBirthday.setText(DateFormat.format("dd/MM/yyyy", dateOfBirth));
								selectedDate = dateOfBirth;
							}
						}
					}, 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH)
					);
			datePickerDialog.show();
		}
	}

	/**
	 * Shows the loading dialog, then sets the name to first name, a space and last name, and the
	 * email from the profile. Either callback hides the dialog again.
	 */
	private void getProfileFB() {
		showDialogLoading();	
		mSimpleFacebook.getProfile(new OnProfileListener() {	
			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);
				hideDialogLoading();	
				edtName.setText(response.getFirstName()+" "+response.getLastName());
				edtEmail.setText(response.getEmail());
			}
			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				hideDialogLoading();
				showDialogNotify("", reason);
			}
		});//end get profile
	}

	/**
	 * A successful login goes straight on to getProfileFB; failures and refused permissions show a
	 * notice instead.
	 */
	final OnLoginListener onLoginListener = new OnLoginListener() {
		@Override
		public void onFail(String reason) {
			hideDialogLoading();
			showDialogNotify("",reason);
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

	//Lấy thông tin tài khoản
	private void doGetUserDetail(){
		// Second step after a successful submit: fetches the saved profile with action
		// mom_edit_get. When offline, nothing is sent and the chain stops here.
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_edit_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(EditMomProfileActivity.this) ) {

			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_MOM_EDIT_GET);
			startDataDownLoader(data);
		}
	}

	/**
	 * Third step: requests the user's clinics. onCompleted stores the list on mUser and uses it to
	 * drive the class requests.
	 */
	private void doLoadClinic(){
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_clinic");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(EditMomProfileActivity.this) ) {

			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_LOAD_CLINIC);
			startDataDownLoader(data);
		}
	}

	/**
	 * Requests one clinic's classes. onCompleted calls this once per clinic in list order and
	 * advances countClinic between replies.
	 */
	private void doLoadClass(String clinicID){
		dataPost = new JsonInfoUsing();
		dataPost.setAction("get_all_class_by_clinic");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataContent.setClinicId(clinicID);
		dataPost.setData(dataContent);
		if (PreferenceManager.isConnectionAvailable(EditMomProfileActivity.this) ) {

			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_LOAD_CLASS);
			startDataDownLoader(data);
		}
	}

	//check register field valid
	private void doRegister() {
		// Checks run in a fixed order, and the first failure shows one toast and clears
		// checkLoading so the button works again: name, email, birthday, phone length, password
		// strength, old password without a new one, confirmation match, PIN length. Every field is
		// trimmed first, so a password of only spaces counts as empty.
		String name = edtName.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		String mobile = edtMobile.getText().toString().trim();
		String address = edtAddress.getText().toString().trim();
		String pass = edtPassword.getText().toString().trim();
		String oldPass = edtOldPassword.getText().toString().trim();
		String confirmPass = edtRePassword.getText().toString().trim();
		String oldPincode = edtOldPinCode.getText().toString().trim();
		String pincode = edtPincode.getText().toString().trim();

		if (!validateFieldsName(name)) {
			checkLoading = false;
			return;
		}
		else if (!validateFieldsEmail(email)) {
			checkLoading = false;
			return;
		}
		else if(selectedDate == null){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_birthday_01));
			checkLoading = false;
			return;
		}

		// Formatted as yyyyMMdd, the same pattern initData parses.
		String dateOfBirth = (String) DateFormat.format("yyyyMMdd", selectedDate);

		// Only the length is checked, 8 to 13 characters after trimming. Ten digits passes and
		// fourteen fails; the characters themselves are not checked.
		if(mobile.trim().length() < 8 || mobile.trim().length() > 13){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_phone));
			checkLoading = false;
			return;
		}

		// checkPWStreng below 2 means strength count 0; an empty new password skips this test.
		if((checkPWStreng < 2) && (edtPassword.getText().toString().trim().length() > 0)){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_pw_streng));
			checkLoading = false;
			return;
		}

		// An old password alone is refused. A new password without the old one is not refused
		// here.
		if((oldPass.length() > 0) && (pass.length() == 0)){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_passnull));
			checkLoading = false;
			return;
		}

		// Two empty fields are equal, so leaving both boxes blank passes.
		if(!confirmPass.equals(pass)){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_unmatchpass));
			checkLoading = false;
			return;
		}

		// The PIN may be empty or exactly 4 characters. Neither its content nor the old PIN is
		// checked.
		if((pincode.length() > 0) && !(pincode.length() == 4)){
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_pincode));
			checkLoading = false;
			return;
		}

		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_edit_submit");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());

		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		// The avatar is sent as Base64 only after a gallery or camera result has been accepted and
		// decoded. Otherwise the field is left unset.
		if(isAvatarEditHasChange && bitmap != null){
			dataContent.setAvatarBase64(PreferenceManager.parseImageToFormatBase64(bitmap));
		}
		dataContent.setName(name);
		dataContent.setEmail(email);
		dataContent.setMobile(mobile);
		dataContent.setAddress(address);
		dataContent.setOldPassword(oldPass);
		dataContent.setPassword(pass);
		dataContent.setConfirm_password(confirmPass);
		dataContent.setOldPincode(oldPincode);
		dataContent.setPincode(pincode);
		dataContent.setDob(dateOfBirth);

		dataPost.setData(dataContent);
		// When offline, checkLoading is cleared so the user can tap again; no message is shown
		// here.
		if (PreferenceManager.isConnectionAvailable(EditMomProfileActivity.this) ) {

			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_MOM_EDIT_SUBMIT);
			startDataDownLoader(data);
		} else {
			checkLoading = false;
		}
	}

	/**
	 * Accepts 1 to 23 characters, and a 24-character name gets the too-long toast. Each failure
	 * shows its own toast and returns false, and doRegister then clears checkLoading.
	 */
	protected boolean validateFieldsName(String strName) {
		if (strName == null || strName.length() <= 0) {
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_forgot_name) );
			return false;
		}

		boolean isNameLengthOk = false;

		int nlen = strName.length();
		if (nlen > 0 && nlen < 24) 
			isNameLengthOk = true;

		if (!isNameLengthOk) {
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_toolongname));
			return false;
		}
		return true;
	}

	/**
	 * An empty email and a malformed one show different toasts.
	 */
	protected boolean validateFieldsEmail(String strEmail) {
		if (strEmail == null || strEmail.length() <= 0) {
			UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_forgot_emailpass));
			return false;
		}
		else
		{
			if (!validateEmailFormat(strEmail)) {
				UIUtils.showToast(EditMomProfileActivity.this, getResources().getString(R.string.register_dlg_error_306));
				return false;
			}
		}

		return true;
	}

	protected boolean validateEmailFormat(String strEmail)
	{
		boolean bFormat = false;
		final String EMAIL_REGEX = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
		// When UIUtils.hasFroyo() is true, Android's Patterns.EMAIL_ADDRESS decides. Otherwise the
		// local regex applies, case-insensitively: letters, digits, dots, underscores or hyphens,
		// then an @, letters, one or more dots, and letters.
		if (UIUtils.hasFroyo()) 
		{
			bFormat = Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
		}
		else
		{
			CharSequence inputStr = strEmail;
			Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				bFormat = true;
			}
		}

		return bFormat;
	}

	/**
	 * Accepts 0 to 20 ASCII letters or digits, so an empty string passes and any space or symbol
	 * fails.
	 */
	protected boolean validatePassFormat(String strPass) {
		final String PASS_REGEX = "^[a-zA-Z0-9]{0,20}$";
		CharSequence inputStr = strPass;

		Pattern pattern = Pattern.compile(PASS_REGEX, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()){
			return true;
		}

		return false;
	}

	/**
	 * Both choices start an activity for a result, and onActivityResult tells them apart by
	 * request code.
	 */
	private void startChoosePhotoDialog(){
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(EditMomProfileActivity.this);
		myAlertDialog.setTitle("Upload Pictures Option");
		myAlertDialog.setMessage("How do you want to set your picture?");

		myAlertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pictureActionIntent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pictureActionIntent,GALLERY_PICTURE);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
		myAlertDialog.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera writes into an AvatarMilo folder on external storage, which is
				// created if it is missing.
				File pictureDirectory = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/AvatarMilo/");
				if (!pictureDirectory.exists()) {
					pictureDirectory.mkdirs();
				}

				// Dashes, colons and the space in the timestamp become underscores for the file
				// name. No extension is added.
				String currenttime = DateFormat.format("yyyy-MM-dd k:mm:ss", System.currentTimeMillis()).toString().replace("-", "_").replace(":", "_").replace(" ", "_");	
				String anhfilename = "milo_avatar" + currenttime ;

				File file = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/AvatarMilo/" , anhfilename);

				// Stored in the field so that onActivityResult and onSaveInstanceState can find
				// the capture.
				imageUri = Uri.fromFile(file);

				pictureActionIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(pictureActionIntent,CAMERA_REQUEST);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);


			}
		});
		myAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture changes nothing.
		if (requestCode == GALLERY_PICTURE) {
			if (resultCode == RESULT_OK) {
				// The flag is set before decoding, but doRegister uploads only when a bitmap is
				// also held.
				isAvatarEditHasChange = true;
				if (data != null) {
					// Resolves the content URI to a file path through the DATA column, so the file
					// can be decoded at reduced size and its EXIF read. A missing column gives a
					// null path.
					Cursor cursor = getContentResolver().query(
							data.getData(), null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int idx = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						String fileSrc = idx < 0 ? null : cursor.getString(idx);
						cursor.close();
						// A picture that cannot be read leaves the avatar as it was.
						Bitmap picked = fileSrc == null ? null : decodeFile(fileSrc);
						if (picked == null) {
							return;
						}
						// Scaling to the bitmap's own width and height gives a bitmap of the same
						// size.
						bitmap = Bitmap.createScaledBitmap(picked, picked.getWidth(), picked.getHeight(), false);	
						layoutTextPhoto.setVisibility(View.GONE);
						// EXIF orientation is applied by rotating the pixels, so the bitmap that
						// is shown and uploaded is upright. If the EXIF read throws, the unrotated
						// bitmap is shown.
						try {
							ExifInterface exif = new ExifInterface(fileSrc);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							switch(orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								bitmap = rotateImage(bitmap,  90);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								bitmap = rotateImage(bitmap, 180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								bitmap = rotateImage(bitmap, 270);
								break;
							}
							imgAvatar.setImageBitmap(bitmap); 
						} catch (IOException e) {
							imgAvatar.setImageBitmap(bitmap);
							e.printStackTrace();
						}

					} else {
						// Without a cursor, the URI's path is treated as a file path and loaded at
						// full size, with no EXIF rotation.
						BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), data.getData()
								.getPath());
						bitmap = bmpDrawable.getBitmap();
						imgAvatar.setImageDrawable(bmpDrawable);
						layoutTextPhoto.setVisibility(View.GONE);
					}
				}
			}

		} else if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				isAvatarEditHasChange = true;
				// Decodes the capture written to imageUri, downsampled to under 1024 a side.
				Bitmap taken = decodeFile(imageUri.getPath());
				if (taken == null) {
					return;
				}
				bitmap = Bitmap.createScaledBitmap(taken, taken.getWidth(), taken.getHeight(), false);
				layoutTextPhoto.setVisibility(View.GONE);

				// Fix the orientation problem if any

				try {

					// Same EXIF handling as the gallery branch, read from the captured file.
					ExifInterface exif = new ExifInterface(imageUri.getPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					switch(orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_90:
						bitmap = rotateImage(bitmap,  90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						bitmap = rotateImage(bitmap, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						bitmap = rotateImage(bitmap, 270);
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
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so its file location must survive a recreation.
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions; then the sample size doubles
	 * until both halved sides are under 1024. Example: 4000x3000 halves to 2000x1500 and then
	 * 1000x750, so scale is 4. For an unreadable file the sizes are -1, the loop stops at scale 1,
	 * and the second decode returns null, which the callers check.
	 */
	public Bitmap decodeFile(String path) {
		// decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);

		// Find the correct scale value. It should be the power of 2.
		final int REQUIRED_SIZE = 1024;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	/**
	 * Rotates with filtering; for 90 or 270 degrees the result's width and height are swapped.
	 */
	private Bitmap rotateImage(Bitmap src, int degree) {
		Matrix matrix = new Matrix();

		matrix.postRotate(degree);

		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Returns 90, 180 or 270 from the EXIF orientation tag. Any other tag value, or a read error,
	 * gives 0. Unlike onActivityResult, it rotates nothing.
	 */
	public static int getImageOrientation(String imagePath){
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);

			int orientation;

			ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());
			orientation = exif
					.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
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
	 * Every reply arrives here and is told apart by its RequestData type. A missing, unparsable or
	 * unsuccessful reply hides the loading dialog, re-enables submit and resets countClinic, which
	 * also ends any chain in progress.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type; // Get the request type
					Gson gson;
					gson = new Gson();
					GenericResponse gr = GenericResponse.parse(result);
					// If have no response from sever
					if (result == null || gr == null) {
						hideDialogLoading();
						checkLoading = false;
						countClinic = 0;
						return;
					}
					if (!gr.isSucceed()) {
						if(gr!=null && gr.getMessage()!=null){
							UIUtils.showToast(EditMomProfileActivity.this, gr.getMessage());
						}
						hideDialogLoading();
						checkLoading = false;
						countClinic = 0;
						return;
					} 		
					// A successful submit does not update mUser directly; the profile is fetched
					// again instead.
					if(type == RequestDataFactory.ACTION_MOM_EDIT_SUBMIT){
						doGetUserDetail();
					}else if(type == RequestDataFactory.ACTION_MOM_EDIT_GET){
						// The fetched user replaces mUser before the clinic lists are attached to
						// it.
						mUser = gr.getData().getUser_data();
						doLoadClinic();
					}else if(type == RequestDataFactory.ACTION_LOAD_CLINIC){
						
						mUser.setListClinic(gr.getData().getListClinic());
						// With no clinics, the user is saved at once and AllKidActivity opens with
						// type_show "kid". Otherwise the class requests start at index
						// countClinic, normally 0.
						if(countClinic < mUser.getListClinic().size()){
							doLoadClass(mUser.getListClinic().get(countClinic).getId());
						}else{
							hideDialogLoading();
							// User id, access token and the whole user as JSON are written back so
							// that later reads see the refreshed profile.
							PreferenceManager.setUserId(mUser.getId());
							PreferenceManager.setUserAccessToken(mUser.getAccess_token());
							PreferenceManager.setUserInfo(gson.toJson(mUser));
							EditMomProfileActivity.this.startActivity(new Intent(EditMomProfileActivity.this, AllKidActivity.class).putExtra("type_show", "kid"));
							EditMomProfileActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						}
					}else if(type == RequestDataFactory.ACTION_LOAD_CLASS){
						
						mUser.getListClinic().get(countClinic).setListClass(gr.getData().getListClass());
						// Example with 3 clinics: the replies for indexes 0 and 1 move on to the
						// next clinic. The reply for index 2 fails 2 < 2, so the chain ends by
						// saving mUser with every class list, opening AllKidActivity with
						// type_show "mom", and showing the server message.
						if(countClinic < mUser.getListClinic().size()-1){
							countClinic++;
							doLoadClass(mUser.getListClinic().get(countClinic).getId());
						}else{
							hideDialogLoading();
							countClinic = 0;
							PreferenceManager.setUserId(mUser.getId());
							PreferenceManager.setUserAccessToken(mUser.getAccess_token());
							PreferenceManager.setUserInfo(gson.toJson(mUser));
							EditMomProfileActivity.this.startActivity(new Intent(EditMomProfileActivity.this, AllKidActivity.class).putExtra("type_show", "mom"));
							EditMomProfileActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
							UIUtils.showToast(EditMomProfileActivity.this, gr.getMessage());
						}
					}
					// Also reached after each successful step in the middle of the chain.
					checkLoading = false;
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}
			});


	/**
	 * Every request uses the one downloader. ExitTask runs before the new POST is added, then a
	 * loading dialog is shown whose dismiss or cancel clears checkLoading.
	 */
	private void startDataDownLoader(RequestData data) {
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

	@Override
	protected void onPause() {
		// Pause, stop and destroy each make the same ExitTask call that precedes every new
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
}
