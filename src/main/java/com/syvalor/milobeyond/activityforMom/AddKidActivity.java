/*
 * Shows a form for adding a child or editing an existing one, and sends it to the server. onCreate
 * reads the edit flag and the child's JSON from the intent extras, then initLayout fills the form
 * and initAdapter fills the clinic and class spinners from the stored user's clinic list. That
 * order matters: initLayout sets the spinner fields that initAdapter uses, and both read the
 * parsed child in edit mode. The submit button runs doAddKid or doEditKid, which check the fields,
 * build a request with an optional base64 picture and pass it to the shared downloader. The
 * downloader callback opens the new child's profile after an add, or closes the screen after an
 * edit.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.adapter.ClassArrayAdapter;
import com.syvalor.milobeyond.adapter.ClinicArrayAdapter;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.ClassData;
import com.syvalor.milobeyond.model.ClinicData;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.myinterface.EventDialog;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddKidActivity extends BasicActivity implements
		android.view.View.OnClickListener {
	public static final String EXTRA_CREATE_FIRST_KID = "create_first_kid";
	/**
	 * Request codes passed to startActivityForResult by startDialog and matched again in
	 * onActivityResult.
	 */
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	/**
	 * Boolean extra that puts the screen in edit mode; EXTRA_CHILD_INFO carries the child as JSON,
	 * and the same key is used to pass the new child on to KidProfileActivity.
	 */
	public static final String EXTRA_MODIFY = "extra_modify";
	public static final String EXTRA_CHILD_INFO = "extra_child_info";
	private TextView txtBirthday;
	private Spinner spnClinic;
	private Spinner spnClass;
	/**
	 * File the camera is told to write into; kept in a field because onActivityResult decodes the
	 * photo from this path.
	 */
	private Uri imageUri;
	private EditText edtName;
	private EditText edtWeight;
	private EditText edtHeight;
	private ImageButton btnChooseImage;
	private DatePickerDialog datePickerDialog;
	private ClinicArrayAdapter clinicAdapter;
	private ClassArrayAdapter classAdapter;
	/**
	 * Set once in onCreate; picks the edit or add branches in initLayout, initAdapter and the
	 * submit button.
	 */
	private boolean isModify = false;
	/**
	 * Set whenever a gallery or camera result comes back OK; only doEditKid reads it, so an edit
	 * sends a picture only if one was picked on this screen.
	 */
	private boolean isAvatarEditHasChange = false;
	private Intent pictureActionIntent = null;
	/**
	 * 0 until the user picks one; onClick sets 1 for the boy button and 2 for the girl button, and
	 * doAddKid rejects 0.
	 */
	private int gender = 0;
	/**
	 * An empty id means the spinner's hint row is selected; doAddKid treats empty or null as
	 * nothing chosen.
	 */
	private String cilinicId = "";
	private String classId = "";
	private ArrayList<ClinicData> listClinicdata;
	private ArrayList<ClassData> listClassdata;
	/**
	 * Null until a birthday is known; set from the child's dob in edit mode, or by the date picker
	 * once the age check passes.
	 */
	private Date selectedDate;
	/**
	 * True while a submit is in progress, so repeated taps on the submit button send only one
	 * request.
	 */
	private boolean checkLoading = false;
	/**
	 * Picture to upload, set in onActivityResult; null means no picture has been picked yet.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = PreferenceManager.getUserInfo();
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey(EXTRA_MODIFY)) {
				isModify = bd.getBoolean(EXTRA_MODIFY);
			}
			if (bd.containsKey(EXTRA_CHILD_INFO)) {
				String childJson = bd.getString(EXTRA_CHILD_INFO);
				// The child must be parsed here, before initLayout and initAdapter read it in edit
				// mode.
				children = new Gson().fromJson(childJson, Children.class);
			}
		}

		setSlidingActionBarEnabled(true);
		setContentView(R.layout.screen_add_kid);
		initLayout();
		initAdapter();

	}

	private void initLayout() {
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);

		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		txtBirthday.setOnClickListener(this);

		edtName = (EditText) findViewById(R.id.edt_name);
		edtWeight = (EditText) findViewById(R.id.edt_weight);
		edtHeight = (EditText) findViewById(R.id.edt_height);
		spnClinic = (Spinner) findViewById(R.id.spn_clinic);
		spnClass = (Spinner) findViewById(R.id.spn_class);

		btnChooseImage = (ImageButton) findViewById(R.id.btn_add_image);
		btnChooseImage.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.btn_add_kid);
		btn.setOnClickListener(this);
		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);
		ImageButton btnBoy = (ImageButton) findViewById(R.id.btn_boy);
		btnBoy.setOnClickListener(this);
		ImageButton btnGirl = (ImageButton) findViewById(R.id.btn_girl);
		btnGirl.setOnClickListener(this);

		// Edit kid
		if (isModify) {
			// In edit mode the clinic and class cannot change; the edit request carries no clinic
			// or class id.
			spnClinic.setEnabled(false);
			spnClinic.setAlpha(0.5f);
			spnClass.setEnabled(false);
			spnClass.setAlpha(0.5f);

			((ImageView) findViewById(R.id.img_spn1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.img_spn2)).setVisibility(View.GONE);
			((TextView) (findViewById(R.id.title_page)))
					.setText("EDIT YOUR KID PROFILE");
			btn.setText("SAVE UPDATE");
			edtName.setText(children.getName());
			edtHeight.setText(children.getHeight() + "");
			edtWeight.setText(children.getWeight() + "");
			// Gender is stored as text; "1" selects the boy button below, and any other value
			// selects the girl button.
			gender = Integer.parseInt(children.getGender());
			// dob
			String expectedPattern = "yyyyMMdd";
			SimpleDateFormat formatter = new SimpleDateFormat(expectedPattern);

			try {
				selectedDate = formatter.parse(children.getDob());
			} catch (ParseException e) {

				e.printStackTrace();
			}
			txtBirthday.setText((DateFormat
					.format("dd/MM/yyyy", selectedDate)));
			if (children.getGender().equals("1")) {
				((ImageButton) findViewById(R.id.btn_boy)).setSelected(true);
				((ImageButton) findViewById(R.id.btn_girl)).setSelected(false);
			} else {
				((ImageButton) findViewById(R.id.btn_boy)).setSelected(false);
				((ImageButton) findViewById(R.id.btn_girl)).setSelected(true);
			}

		}
	}

	private void initAdapter() {
		mUser = PreferenceManager.getUserInfo();
		// A hint row with an empty id goes at index 0, so spinner position 0 means no clinic, and
		// real clinics start at position 1.
		ClinicData hint = new ClinicData();
		hint.setName("---- Please select a clinic ----");
		hint.setId("");
		listClinicdata = new ArrayList<ClinicData>();
		listClinicdata.addAll(mUser.getListClinic());
		listClinicdata.add(0, hint);
		clinicAdapter = new ClinicArrayAdapter(this, listClinicdata);
		spnClinic.setAdapter(clinicAdapter);

		listClassdata = new ArrayList<ClassData>();
		ClassData clData = new ClassData();
		clData.setName("---- Please select a class ----");
		clData.setId("");
		listClassdata.add(0, clData);
		classAdapter = new ClassArrayAdapter(this, listClassdata);
		spnClass.setAdapter(classAdapter);
		if (isModify) {
			int i;
			// Finds the child's clinic, selects it and adds its classes after the class hint row;
			// if the clinic has 3 classes, the class list ends up with 4 rows.
			for (i = 0; i < listClinicdata.size(); i++) {
				if (listClinicdata.get(i).getId()
						.equals(children.getClinic_id())) {
					cilinicId = children.getClinic_id();
					spnClinic.setSelection(i);
					listClassdata.addAll(listClinicdata.get(i).getListClass());
					classAdapter.notifyDataSetChanged();

				}
			}
			// Searches the filled class list for the child's class, sets a fresh adapter and
			// selects the class's position.
			for (i = 0; i < listClassdata.size(); i++) {
				if (listClassdata.get(i).getId().equals(children.getClassId())) {
					classId = children.getClassId();
					classAdapter = new ClassArrayAdapter(this, listClassdata);
					spnClass.setAdapter(classAdapter);
					spnClass.setSelection(i);
				}
			}

		} else {
			// Selection listeners are set only in add mode; in edit mode the ids stay as taken
			// from the child.
			spnClinic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Picking the hint row gives an empty id, which doAddKid rejects.
					cilinicId = listClinicdata.get(pos).getId();
					// The class list is rebuilt on each clinic change, so classes from the
					// previous clinic do not remain; a clinic with no class list gives just the
					// hint row.
					listClassdata = new ArrayList<ClassData>();
					if (listClinicdata.get(pos).getListClass() == null) {
						listClassdata = new ArrayList<ClassData>();
					} else {
						listClassdata.addAll(listClinicdata.get(pos)
								.getListClass());
					}

					ClassData clData = new ClassData();
					clData.setName("---- Please select a class ----");
					clData.setId("");
					listClassdata.add(0, clData);
					classAdapter = new ClassArrayAdapter(AddKidActivity.this,
							listClassdata);
					spnClass.setAdapter(classAdapter);
					// The class spinner goes back to its hint, so the user has to choose a class
					// again for the new clinic.
					spnClass.setSelection(0);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Reads from the current list, so the hint row at position 0 gives an empty
					// id.
					classId = listClassdata.get(pos).getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		}
	}

	/**
	 * The last request built; doAddKid and doEditKid replace it on each valid submit.
	 */
	private JsonInfoUsing dataPost;

	@Override
	public void onClick(View v) {
		// Buttons not handled here are passed on to BasicActivity.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_menu:
			getSlidingMenu().showMenu();
			break;
		case R.id.btn_boy:

			ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_boy);
			imgBtn.setSelected(true);
			ImageButton imgBtn1 = (ImageButton) findViewById(R.id.btn_girl);
			imgBtn1.setSelected(false);
			gender = 1;
			break;
		case R.id.btn_girl:

			ImageButton imgBtn2 = (ImageButton) findViewById(R.id.btn_girl);
			imgBtn2.setSelected(true);
			ImageButton imgBtn3 = (ImageButton) findViewById(R.id.btn_boy);
			imgBtn3.setSelected(false);
			gender = 2;
			break;
		case R.id.btn_add_image:
			startDialog();
			break;
		case R.id.txt_birthday:
			showPickerDialog();
			break;
		case R.id.btn_add_kid:
			// Guards against a second submit while one is pending. The flag is cleared when
			// validation fails, when there is no connection, when a response arrives, and when the
			// loading dialog is dismissed or cancelled.
			if (!checkLoading) {
				checkLoading = true;
				if (isModify) {
					doEditKid();
				} else {
					doAddKid();
				}
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Checks the fields in this order: gender, name, clinic, class, birthday, height, weight. The
	 * first failure shows its toast and clears checkLoading, so the button works again.
	 */
	private void doAddKid() {
		String dateOfBirth = "";
		String name = edtName.getText().toString().trim();
		String weight = edtWeight.getText().toString().trim();
		String height = edtHeight.getText().toString().trim();
		float valueHeight = 0;
		float valueWeight = 0;

		// Text that is not a number, such as a lone ".", stays 0 and gets the missing-value message.
		try {
			if (!height.trim().equals("")) {
				valueHeight = Float.parseFloat(height);
			}
			if (!weight.trim().equals("")) {
				valueWeight = Float.parseFloat(weight);
			}
		} catch (NumberFormatException e) {
		}

		if (selectedDate != null) {
			// The server receives the birthday as yyyyMMdd, the same pattern initLayout parses.
			dateOfBirth = (String) (DateFormat.format("yyyyMMdd", selectedDate));

		}

		boolean isValid = false;

		if (gender == 0) {
			UIUtils.showToast(
					this,
					getResources().getString(
							R.string.childs_page_please_select_gender));
		} else if (name.trim().length() == 0) {
			UIUtils.showToast(AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_name));
		} else if ((cilinicId == null) || (cilinicId.equals(""))) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_clinic));
		} else if ((classId == null) || (classId.equals(""))) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_class));
		} else if (selectedDate == null) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_birthday));
		}

		else if (height.trim().length() == 0 || valueHeight == 0
				|| valueHeight >= 2) {
			if (valueHeight >= 2) {
				UIUtils.showToast(
						AddKidActivity.this,
						getResources()
								.getString(
										R.string.childs_page_please_add_child_forgot_height));
			} else {
				if (valueHeight != 0) {

					UIUtils.showToast(
							AddKidActivity.this,
							getResources()
									.getString(
											R.string.childs_page_please_add_child_forgot_height_null));
				} else {

					UIUtils.showToast(
							AddKidActivity.this,
							getResources()
									.getString(
											R.string.childs_page_please_add_child_forgot_height));
				}
			}

		} else if (weight.trim().length() == 0 || valueWeight == 0
				|| valueWeight >= 100) {
			if (valueWeight >= 100) {
				UIUtils.showToast(
						AddKidActivity.this,
						getResources()
								.getString(
										R.string.childs_page_please_add_child_forgot_weight));

			} else {
				if (valueWeight != 0) {
					UIUtils.showToast(
							AddKidActivity.this,
							getResources()
									.getString(
											R.string.childs_page_please_add_child_forgot_weight_null));
				} else {
					UIUtils.showToast(
							AddKidActivity.this,
							getResources()
									.getString(
											R.string.childs_page_please_add_child_forgot_weight));
				}

			}

		} else {
			isValid = true;
		}

		if (isValid) {
			// The request object holds the action name and access token, with the form values
			// nested as its data; it is turned into JSON just before sending.
			dataPost = new JsonInfoUsing();
			dataPost.setAction("mom_kid_submit");
			dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setUserId(PreferenceManager.getUserId());
			dataContent.setName(name);
			dataContent.setClinicId(cilinicId);
			dataContent.setClassId(classId);
			dataContent.setWeight(weight);
			dataContent.setHeight(height);
			dataContent.setDob(dateOfBirth);
			dataContent.setGender(gender);
			// The picture is optional for a new child and is sent only when a bitmap was decoded.
			if (bitmap != null) {
				String encodedFile = PreferenceManager
						.parseImageToFormatBase64(bitmap);
				dataContent.setPicture(encodedFile);
			}

			dataPost.setData(dataContent);
			// Nothing is sent when there is no connection, and the button works again.
			if (PreferenceManager.isConnectionAvailable(this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						RequestDataFactory.ACTION_ADD_KID);
				// startDataDownLoader posts the JSON and shows the loading dialog; the reply comes
				// back to mDataDownloader's onCompleted, keyed by this RequestData.
				startDataDownLoader(data);
			} else {
				checkLoading = false;
			}
		} else {
			checkLoading = false;
		}
	}

	/**
	 * Checks only name, birthday, height and weight, with the same height and weight limits as
	 * doAddKid. It sends the child's id in place of a clinic and class, and uses the edit action
	 * and request type.
	 */
	private void doEditKid() {

		String name = edtName.getText().toString().trim();
		String weight = edtWeight.getText().toString().trim();
		String height = edtHeight.getText().toString().trim();
		// The birthday is converted to yyyyMMdd, the same pattern used when adding.
		String dateOfBirth = (String) (DateFormat
				.format("yyyyMMdd", selectedDate));

		float valueHeight = 0;
		float valueWeight = 0;

		// Text that is not a number, such as a lone ".", stays 0 and gets the missing-value message.
		try {
			if (!height.trim().equals("")) {
				valueHeight = Float.parseFloat(height);
			}
			if (!weight.trim().equals("")) {
				valueWeight = Float.parseFloat(weight);
			}
		} catch (NumberFormatException e) {
		}

		boolean isValid = false;
		if (name.trim().length() == 0) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_name));
		} else if (selectedDate == null) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources().getString(
							R.string.childs_page_please_add_child_forgot_birthday));
		} else if (height.trim().length() == 0 || valueHeight == 0
				|| valueHeight >= 2) {
			if (valueHeight >= 2) {
				UIUtils.showToast(
						AddKidActivity.this,
						getResources()
								.getString(
										R.string.childs_page_please_add_child_forgot_height));
			} else {

				UIUtils.showToast(
						AddKidActivity.this,
						getResources()
								.getString(
										R.string.childs_page_please_add_child_forgot_height));
			}

		} else if (weight.trim().length() == 0 || valueWeight == 0
				|| valueWeight >= 100) {
			UIUtils.showToast(
					AddKidActivity.this,
					getResources()
							.getString(
									R.string.childs_page_please_add_child_forgot_weight));

		} else {
			isValid = true;
		}

		if (isValid) {
			dataPost = new JsonInfoUsing();
			dataPost.setAction("mom_kid_edit_submit");
			dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
			JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setUserId(PreferenceManager.getUserId());
			// The kid id from the child passed in the extras tells the server which record to
			// update.
			dataContent.setKidId(children.getId());
			dataContent.setName(name);

			dataContent.setWeight(weight);
			dataContent.setHeight(height);
			dataContent.setDob(dateOfBirth);
			dataContent.setGender(gender);
			// Only a picture picked on this screen is sent, so saving without choosing one leaves
			// the stored picture alone.
			if (isAvatarEditHasChange && (bitmap != null)) {
				String encodedFile = PreferenceManager
						.parseImageToFormatBase64(bitmap);
				dataContent.setPicture(encodedFile);
			}

			dataPost.setData(dataContent);
			if (PreferenceManager.isConnectionAvailable(this)) {
				String json = PreferenceManager.getJsonFromObject(dataPost);
				RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						RequestDataFactory.ACTION_EDIT_KID);
				startDataDownLoader(data);
			} else {
				checkLoading = false;
			}
		} else {
			checkLoading = false;
		}
	}

	private void showPickerDialog() {
		// Does not open a second picker while one is already showing.
		if (datePickerDialog == null || !datePickerDialog.isShowing()) {
			Calendar calendar = Calendar.getInstance();
			// The picker opens on the chosen birthday if there is one, otherwise on today's date.
			if (selectedDate != null && !selectedDate.equals("")) {
				calendar.setTime(selectedDate);
			}
			datePickerDialog = new DatePickerDialog(this, R.style.MyTheme,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Only year, month and day are set; the time of day stays at the
							// current time.
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// PreferenceManager.isValidAge decides; a rejected date shows the age
							// toast and leaves both the text and selectedDate unchanged.
							if (!PreferenceManager.isValidAge(calendar
									.getTime())) {
								UIUtils.showToast(
										AddKidActivity.this,
										getResources()
												.getString(
														R.string.addchild_age_contrain));
							} else {
								Date dateOfBirth = calendar.getTime();

								txtBirthday.setText((DateFormat.format(
										"dd/MM/yyyy", dateOfBirth)));

								selectedDate = dateOfBirth;
							}
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		}
	}

	/**
	 * Offers two sources for the picture: the positive button opens the gallery and the negative
	 * button opens the camera; both results arrive in onActivityResult.
	 */
	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Upload Pictures Option");
		myAlertDialog.setMessage("How do you want to set your picture?");

		myAlertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picks from the external image store; the result is a content URI, which
						// onActivityResult turns into a file path.
						pictureActionIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pictureActionIntent,
								GALLERY_PICTURE);
						overridePendingTransition(R.anim.fadein,
								R.anim.fadeout);
					}
				});

		myAlertDialog.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The AvatarMilo folder on external storage holds camera captures and is
						// created the first time it is needed.
						File avatarDirectory = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/AvatarMilo/");
						if (!avatarDirectory.exists()) {
							avatarDirectory.mkdirs();
						}
						// The time is formatted as yyyy-MM-dd k:mm:ss with dashes, colons and
						// spaces replaced by underscores, so captures taken in different seconds
						// get different file names.
						String currenttime = DateFormat.format("yyyy-MM-dd k:mm:ss",
						           System.currentTimeMillis()).toString().replace("-", "_").replace(":", "_").replace(" ", "_");
						String fileName = "milo_avatar" + currenttime;

						File file = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/AvatarMilo/", fileName);
						// Passed to the camera as EXTRA_OUTPUT, so the full photo is written to
						// this file and not returned in the intent.
						imageUri = Uri.fromFile(file);
						pictureActionIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(pictureActionIntent,
								CAMERA_REQUEST);
						overridePendingTransition(R.anim.fadein,
								R.anim.fadeout);

					}
				});
		myAlertDialog.show();
	}

	/**
	 * Both sources end the same way: bitmap holds the decoded photo, turned upright by its EXIF
	 * orientation, and isAvatarEditHasChange marks that a new picture was chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_PICTURE) {

			if (resultCode == RESULT_OK) {
				if (data != null) {
					isAvatarEditHasChange = true;

					// The DATA column of the picked item gives its file path; when the column is
					// missing, idx is negative and the path is null.
					Cursor cursor = getContentResolver().query(data.getData(),
							null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int idx = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

						String fileSrc = idx < 0 ? null : cursor.getString(idx);
						cursor.close();
						// A picture with no file path or one that cannot be decoded keeps the
						// earlier picture.
						Bitmap picked = BitmapFactory.decodeFile(fileSrc); // load
																	// preview
																	// image
						if (picked == null) {
							return;
						}
						// Scaling to the bitmap's own width and height keeps its size.
						bitmap = Bitmap.createScaledBitmap(picked,
								picked.getWidth(), picked.getHeight(), false);
						try {
							ExifInterface exif = new ExifInterface(fileSrc);
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
							// Only the 90, 180 and 270 degree tags rotate the bitmap; normal or
							// flipped tags leave it as decoded.
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								bitmap = rotateImage(bitmap, 90);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								bitmap = rotateImage(bitmap, 180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								bitmap = rotateImage(bitmap, 270);
								break;
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}

					}

				}

			}
		} else if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				isAvatarEditHasChange = true;
				// The photo is read back from the file named in startDialog.
				bitmap = BitmapFactory.decodeFile(imageUri.getPath()); // load
																		// preview
																		// image
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
						bitmap.getHeight(), false);
				try {
					ExifInterface exif = new ExifInterface(imageUri.getPath());
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						bitmap = rotateImage(bitmap, 90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						bitmap = rotateImage(bitmap, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						bitmap = rotateImage(bitmap, 270);
						break;
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Decodes in two passes. The first reads only the size, then the sample size is doubled until
	 * both sides are under 1024. For example, 3000x2000 becomes 1500x1000 at scale 2 and 750x500
	 * at scale 4, so the second pass decodes with inSampleSize 4.
	 */
	public Bitmap decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE = 1024;
		// Find the correct scale value. It should be the power of 2.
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

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, o2);
	}

	/**
	 * Builds a new bitmap through a rotation matrix with filtering on; at 90 or 270 degrees the
	 * width and height swap.
	 */
	private Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Turns the EXIF orientation tag into degrees: 90, 180 or 270, and 0 for any other tag or when
	 * the file cannot be read.
	 */
	public static int getImageOrientation(String imagePath) {
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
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
	 * Null when adding; in edit mode it holds the child parsed from EXIF_CHILD_INFO's JSON in
	 * onCreate.
	 */
	private Children children = null;

	/**
	 * One downloader handles both add and edit requests; the key passed back is the RequestData,
	 * whose type says which request finished.
	 */
	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					Gson gson = new Gson();

					// Success needs a non-null result that parses and reports success; anything
					// else skips straight to the cleanup below.
					GenericResponse gr = GenericResponse.parse(result);
					if (result != null
							&& (gr != null && gr.isSucceed())) {
						if (type == RequestDataFactory.ACTION_ADD_KID) {
							// The new child from the reply becomes the selected kid in preferences
							// and is passed as JSON to KidProfileActivity.
							Children kid = gr.getData().getKidData();
							PreferenceManager
									.setKidSlectedInfo(gson.toJson(kid));
							PreferenceManager.typeSignIn = "mom";
							Intent intent = new Intent(AddKidActivity.this,
									KidProfileActivity.class);
							intent.putExtra(EXTRA_CHILD_INFO, gson.toJson(kid));
							startActivity(intent);
							overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);
						} else if (type == RequestDataFactory.ACTION_EDIT_KID) {
							// After an edit the screen closes and shows a success toast.
							AddKidActivity.this.finish();
							UIUtils.showToast(AddKidActivity.this,
									"Update Success");
						}

					}
					// Runs after every reply, good or bad: it re-enables submit, hides the loading
					// dialog and shows the server's message when the reply parsed.
					checkLoading = false;
					hideDialogLoading();
					if (gr != null) {
						UIUtils.showToast(AddKidActivity.this, gr.getMessage());
					}

				}
			});

	/**
	 * Ends any running task before posting, so only one request is in flight. Dismissing or
	 * cancelling the loading dialog clears checkLoading, which lets the user submit again.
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

	/**
	 * The downloader's task is stopped whenever the screen is paused, stopped or destroyed.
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
