/*
 * Builds a full-screen activity with a right-side sliding menu that shows either a kid view or a
 * mom view, chosen by the static PreferenceManager.typeSignIn string. Every menu click goes
 * through one onClick switch, which updates shared PreferenceManager state and starts other
 * activities with fade transitions. PreferenceManager is static shared state, and it is pointed at
 * this activity in onCreate and again in onResume. The activity also keeps lazily created loading
 * and notify dialogs for reuse, a SimpleFacebook session, and an opt-in touch handler that hides
 * the soft keyboard. onCreate must attach the menu layout before initMenu, because initMenu looks
 * up menu views by id.
 */
package com.syvalor.milobeyond.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforKid.AvatarKidActivity;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.activityforMom.EditMomProfileActivity;
import com.syvalor.milobeyond.activityforMom.KidProfileActivity;
import com.syvalor.milobeyond.adapter.GridViewKidsAdapter;
import com.syvalor.milobeyond.application.MiloBeyondApplication;
import com.syvalor.milobeyond.layouts.CustomizeDialogLoadingDevice;
import com.syvalor.milobeyond.layouts.MyCustomDialogEnterPasscode;
import com.syvalor.milobeyond.layouts.MyCustomDialogLoading;
import com.syvalor.milobeyond.layouts.MyCustomDialogNotify;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.UserProfile;
import com.syvalor.milobeyond.myinterface.EventDialog;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.UIUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

public class BasicActivity extends SlidingFragmentActivity implements
        View.OnClickListener {

    /**
     * Static, so one value is shared by every instance in the process.
     */
    public static boolean showMessageErrorParing = false;

    /**
     * Created on the first showDialogLoadingDevice call and never reset to null here, so the
     * listener or title given at creation stays with the instance.
     */
    private CustomizeDialogLoadingDevice mProgressDialogDevice = null;
    /**
     * False by default, which makes dispatchTouchEvent pass touches straight through; only
     * turnOnTouchHideKeyBoard and turnOffTouchHideKeyBoard change it.
     */
    private boolean mTurnOnTouchHideKeyBoard = false;
    /**
     * Loaded from PreferenceManager in onCreate only when still null.
     */
    public UserProfile mUser;
    /**
     * Replaced with a fresh instance after a successful logout in doLogout.
     */
    public SimpleFacebook mSimpleFacebook;
    /**
     * Kept in a field so the anonymous passcode callback can dismiss the dialog in OnError.
     */
    private MyCustomDialogEnterPasscode dialogCode;
    /**
     * Created on first use and reused, so only one notify dialog exists per activity.
     */
    private MyCustomDialogNotify mDlogNotify = null;
    // mang menu list
    private ImageView imgViewMode;
    /**
     * Stays null if PreferenceManager has no child list when initMenu runs.
     */
    private GridViewKidsAdapter mAdapter;
    private GridView grView;
    /**
     * Both are used by loadProfilePicture; options caches images in memory and on disk, applies
     * EXIF orientation and decodes to ARGB_8888 (4 bytes per pixel).
     */
    public ImageLoader mImgLoader;
    public DisplayImageOptions options;

    /**
     * Callback contract for three Bluetooth connection events: connected, disconnected, and failed
     * to connect.
     */
    public static interface StatusBluetooth {
        public void onConnect();

        public void onDisconect();

        public void onConnectFail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so every later PreferenceManager call in this method
        // reads through this activity.
        PreferenceManager.setContext(this);
        // init ImageLoading
        mImgLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // Static setting, so it changes the default HTTP method for every DataDownloader use in
        // the process, not just this screen.
        DataDownloader.setHTTPDefaultMethod("POST");
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Must run before initMenu, because the menu views it looks up by id live in this layout.
        setBehindContentView(R.layout.layout_menu);
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        // The menu slides in from the right; with TOUCHMODE_NONE below, swiping over the content
        // does not open it, so showMenu from btn_menu is the way in.
        sm.setMode(SlidingMenu.RIGHT);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 0.35 fades the content partly, not fully, as the menu opens.
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Null checks keep values that already exist, for example ones set by a subclass before
        // calling super.onCreate.
        if (mSimpleFacebook == null)
            mSimpleFacebook = SimpleFacebook.getInstance(this);
        if (mUser == null)
            mUser = PreferenceManager.getUserInfo();

        initMenu();
    }

    /**
     * Registers this activity as click listener for every menu text item and the mode toggle, so
     * all of them land in onClick.
     */
    private void initMenu() {
        // lay man hinh menu
        TextView tv = (TextView) findViewById(R.id.txt_kid_list);
        tv.setOnClickListener(this);
        TextView tv1 = (TextView) findViewById(R.id.txt_signout);
        tv1.setOnClickListener(this);
        TextView tv2 = (TextView) findViewById(R.id.txt_back);
        tv2.setOnClickListener(this);

        TextView tv3 = (TextView) findViewById(R.id.txt_what_is_milo);
        tv3.setOnClickListener(this);
        TextView tv4 = (TextView) findViewById(R.id.txt_frequently);
        tv4.setOnClickListener(this);
        TextView tv5 = (TextView) findViewById(R.id.txt_contact);
        tv5.setOnClickListener(this);
        TextView tv6 = (TextView) findViewById(R.id.txt_app_version);
        tv6.setOnClickListener(this);
        TextView tv7 = (TextView) findViewById(R.id.txt_privacy);
        tv7.setOnClickListener(this);
        TextView tv8 = (TextView) findViewById(R.id.txt_term_of);
        tv8.setOnClickListener(this);
        TextView tv9 = (TextView) findViewById(R.id.txt_account_details);
        tv9.setOnClickListener(this);
        // lay ten mom
        TextView tv10 = (TextView) findViewById(R.id.txt_mom_name);
        // If no user is stored, the name view keeps whatever text the layout gives it.
        if (PreferenceManager.getUserInfo() != null) {
            tv10.setText(PreferenceManager.getUserInfo().getName());
        }

        imgViewMode = (ImageView) findViewById(R.id.img_view_mode);
        // Starts unselected; showKidView sets the real state for the current mode.
        imgViewMode.setSelected(false);

        imgViewMode.setOnClickListener(this);
        // init menu list children
        grView = (GridView) findViewById(R.id.gr_menu_list_kid);

        // The grid adapter is built only when a child list is stored; otherwise the grid stays
        // empty and mAdapter stays null.
        if (PreferenceManager.getListChild() != null) {
            mAdapter = new GridViewKidsAdapter(BasicActivity.this,
                    PreferenceManager.getListChild(), this);
            grView.setAdapter(mAdapter);
        }

        // Chooses kid or mom menu content from the current sign-in type.
        showKidView(PreferenceManager.typeSignIn);
    }

    /**
     * Rebuilds the grid adapter from the current stored child list; unlike initMenu it does not
     * check that list for null before use.
     */
    public void setListChildrenAdapter() {
        grView = (GridView) findViewById(R.id.gr_menu_list_kid);
        mAdapter = new GridViewKidsAdapter(BasicActivity.this,
                PreferenceManager.getListChild(), this);
        grView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    // hien mode kid
    private void showKidView(String stringSignIn) {
        // set view
        LinearLayout ln = (LinearLayout) findViewById(R.id.ln_view_kid);
        TextView txt = (TextView) findViewById(R.id.txt_type_menu);
        // typeSignIn must be non-null here; any value other than "kid", including "mom", falls to
        // the mom view.
        if (PreferenceManager.typeSignIn.equals("kid")) {
            ln.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) findViewById(R.id.ln_view_mom);
            sv.setVisibility(View.GONE);
            // show txt
            txt.setText("For Mom");
            // The mode image is selected in kid mode and unselected in mom mode.
            imgViewMode.setSelected(true);
        } else {
            ln.setVisibility(View.GONE);
            ScrollView sv = (ScrollView) findViewById(R.id.ln_view_mom);
            sv.setVisibility(View.VISIBLE);
            // show txt
            txt.setText("Kids App");
            imgViewMode.setSelected(false);
        }

    }

    public void turnOnTouchHideKeyBoard() {
        mTurnOnTouchHideKeyBoard = true;
    }

    public void turnOffTouchHideKeyBoard() {
        mTurnOnTouchHideKeyBoard = false;
    }

    /**
     * Loads the image from the given URI asynchronously through the shared loader and cached
     * options.
     */
    public void loadProfilePicture(RoundedImageView img, String image) {
        mImgLoader.displayImage(image,
                img, options);

    }

    public void initLayoutMenu() {

    }

    @Override
    protected void onResume() {
        // Pointed back at this activity on each resume, so PreferenceManager uses the foreground
        // screen after returning from another one.
        PreferenceManager.setContext(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.item_child_sub:
                // The constant-first equals tolerates a null typeSignIn; any value but "mom" takes
                // the kid branch.
                if ("mom".equals(PreferenceManager.typeSignIn)) {
                    Intent intent = new Intent(BasicActivity.this,
                            KidProfileActivity.class);
                    // The Children object in the view tag is stored as JSON as the selected kid;
                    // the mom path also passes the same JSON as an intent extra.
                    PreferenceManager.setKidSlectedInfo(PreferenceManager.getJsonFromObject((Children) v.getTag()));
                    intent.putExtra("extra_child_info", PreferenceManager.getJsonFromObject((Children) v.getTag()));

                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    PreferenceManager.setKidSlectedInfo(PreferenceManager.getJsonFromObject((Children) v.getTag()));
                    Intent intent = new Intent(BasicActivity.this,
                            AvatarKidActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }

                break;
            case R.id.btn_menu:
                showMenu();
                break;
            case R.id.img_view_mode:
                // kiem tra nguoi dang su dung cach mom hay vao app Kid
                if (PreferenceManager.typeSignIn.equals("kid")) {
                    // nhap passcode
                    dialogCode = new MyCustomDialogEnterPasscode(
                            BasicActivity.this,
                            new MyCustomDialogEnterPasscode.OnTypePassCode() {
                                @Override
                                public void OnSuccess(String message) {
                                    // kiem tra thanh cong thi chuyen man hinh
                                    // sang mode mom
                                    PreferenceManager.typeSignIn = "mom";
                                    Intent intent = new Intent(
                                            BasicActivity.this,
                                            AllKidActivity.class);
                                    intent.putExtra("type_show", "mom");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fadein,
                                            R.anim.fadeout);

                                }

                                @Override
                                public void OnError(String message) {
                                    // thong bao loi
                                    dialogCode.dismiss();

                                    UIUtils.showToast(BasicActivity.this, message);

                                }

                            });
                    dialogCode.show();

                } else {
                    // neu o man hinh mom chuyen sang man hinh cua kid
                    PreferenceManager.typeSignIn = "kid";
                    Intent intent = new Intent(BasicActivity.this,
                            AllKidActivity.class);
                    intent.putExtra("type_show", "kid");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein,
                            R.anim.fadeout);
                }

                break;
            // Several menu items open MenuDictionaryActivity, told apart only by the "type" extra.
            case R.id.txt_what_is_milo:
                Intent intenWhatIsMileBeyond = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intenWhatIsMileBeyond.putExtra("type", "what");
                startActivity(intenWhatIsMileBeyond);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_account_details:
                Intent intentaccountDetail = new Intent(BasicActivity.this,
                        EditMomProfileActivity.class);
                startActivity(intentaccountDetail);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_frequently:
                Intent intentfaq = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intentfaq.putExtra("type", "faq");
                startActivity(intentfaq);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_kid_list:
                // Start page manager kid info
                Intent intentAllKids = new Intent(BasicActivity.this,
                        AllKidActivity.class);
                intentAllKids.putExtra("type_show", "mom");
                startActivity(intentAllKids);

                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_contact:
                Intent intentcontact = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intentcontact.putExtra("type", "contact_support");
                startActivity(intentcontact);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_app_version:
                Intent intentApp = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intentApp.putExtra("type", "app_version");
                startActivity(intentApp);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_term_of:
                Intent intentAppterm = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intentAppterm.putExtra("type", "temp");
                startActivity(intentAppterm);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.txt_privacy:
                Intent intentprivacy = new Intent(BasicActivity.this,
                        MenuDictionaryActivity.class);
                intentprivacy.putExtra("type", "privacy");
                startActivity(intentprivacy);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            //xoa tat ca bo nho tam sau do chuyen sang man hinh dang nhap
            case R.id.txt_signout:
                // Order matters: stored data is cleared first, the login screen is started on a
                // cleared task, and then this activity finishes.
                clearAllCache();
                StartLoginPage(R.layout.screen_login);
                finish();
                break;
            case R.id.txt_back:
                //quay lai man hinh chinh cua mom
                LinearLayout ln = (LinearLayout) findViewById(R.id.ln_view_kid);
                ln.setVisibility(View.GONE);
                ScrollView lnmom = (ScrollView) findViewById(R.id.ln_view_mom);
                lnmom.setVisibility(View.VISIBLE);

                TextView txtBack = (TextView) findViewById(R.id.txt_back);
                txtBack.setVisibility(View.GONE);
                break;
        }

    }

    // xoa cache
    private void clearAllCache() {

        // Nulls each stored item, including food data slots 1 to 4, then resets typeSignIn to
        // "kid" so the next menu opens in kid view.
        PreferenceManager.setUserInfo(null);
        PreferenceManager.setUserId(null);
        PreferenceManager.setUserAccessToken(null);
        PreferenceManager.setListChild(null);
        PreferenceManager.setListFoodData(null, 1);
        PreferenceManager.setListFoodData(null, 2);
        PreferenceManager.setListFoodData(null, 3);
        PreferenceManager.setListFoodData(null, 4);
        PreferenceManager.setKidSlectedInfo(null);
        PreferenceManager.setRewardInfo(null);
        PreferenceManager.setActivitiesInfo(null);
        PreferenceManager.setNutritionInfo(null);
        PreferenceManager.typeSignIn = "kid";

    }

    /**
     * NEW_TASK with CLEAR_TASK removes the existing activities in the task, so Back from login
     * cannot return to signed-in screens.
     */
    public void StartLoginPage(int layout) {
        Intent intentLogin = new Intent(this, LoginActivity.class);
        // clear all previous activities
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentLogin);
        overridePendingTransition(R.anim.fadein_back, R.anim.fadeout_back);
    }

    /**
     * Replaces the default transition with the system fade after Back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Every finish, including the one from btn_back, gets the system fade.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    private MyCustomDialogLoading myDialogLoading;

    /**
     * Creates the dialog on first use; the isShowing check stops a second show call on an already
     * visible dialog.
     */
    public void showDialogLoading() {
        if (myDialogLoading == null)
            myDialogLoading = new MyCustomDialogLoading(BasicActivity.this);
        if (myDialogLoading != null && !myDialogLoading.isShowing())
            myDialogLoading.show();
    }

    public void showDialogLoading(final EventDialog event) {
        if (myDialogLoading == null)
            myDialogLoading = new MyCustomDialogLoading(BasicActivity.this);
        if (myDialogLoading != null && !myDialogLoading.isShowing())
            myDialogLoading.show();
    }

    /**
     * Only hides the dialog; the instance is kept for reuse until clearDialogLoading drops it.
     */
    public void hideDialogLoading() {
        if (myDialogLoading != null && myDialogLoading.isShowing()) {
            myDialogLoading.dismiss();
        }
    }

    /**
     * Three cases: the dialog exists and is hidden, so show it; it is null, so create and show it;
     * it is already showing, so do nothing.
     */
    public void showDialogLoadingDevice() {
        if (mProgressDialogDevice != null && !mProgressDialogDevice.isShowing())
            mProgressDialogDevice.show();
        else if (mProgressDialogDevice == null) {
            mProgressDialogDevice = new CustomizeDialogLoadingDevice(this);
            mProgressDialogDevice.show();
        }
    }

    /**
     * The listener is applied only when the dialog is first created; if an instance already
     * exists, this listener is not attached.
     */
    public void showDialogLoadingDevice(final CustomizeDialogLoadingDevice.onCancelDialog listener) {
        if (mProgressDialogDevice != null && !mProgressDialogDevice.isShowing())
            mProgressDialogDevice.show();
        else if (mProgressDialogDevice == null) {
            mProgressDialogDevice = new CustomizeDialogLoadingDevice(this,
                    listener);
            mProgressDialogDevice.show();
        }
    }

    public void hideDialogLoadingDevice() {
        if (mProgressDialogDevice != null && mProgressDialogDevice.isShowing()) {
            mProgressDialogDevice.dismiss();
        }
    }

    /**
     * The title changes only when the dialog is not already showing; a call while it is visible
     * leaves the old title.
     */
    public void showDialogLoadingDevice(String title) {
        if (mProgressDialogDevice != null && !mProgressDialogDevice.isShowing()) {
            mProgressDialogDevice.setMyTitle(title);
            mProgressDialogDevice.show();
        } else if (mProgressDialogDevice == null) {
            mProgressDialogDevice = new CustomizeDialogLoadingDevice(this);
            mProgressDialogDevice.setMyTitle(title);
            mProgressDialogDevice.show();
        }
    }

    /**
     * Does nothing when no device dialog exists yet.
     */
    public void setTimeNameLoadingDevice(int persent) {
        if (mProgressDialogDevice != null) {
            mProgressDialogDevice.setDate(persent);
        }
    }

    /**
     * Hides the dialog and drops it, so the next showDialogLoading builds a new one; onStop and
     * onDestroy use this, while onPause only hides.
     */
    private void clearDialogLoading() {
        hideDialogLoading();
        myDialogLoading = null;
    }

    /**
     * Only a successful logout acts: it cleans the session and gets a fresh SimpleFacebook
     * instance; failure and exception callbacks change nothing.
     */
    public void doLogout() {
        mSimpleFacebook.logout(new OnLogoutListener() {

            @Override
            public void onThinking() {

            }

            @Override
            public void onFail(String reason) {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onLogout() {
                mSimpleFacebook.clean();
                mSimpleFacebook = SimpleFacebook.getInstance(BasicActivity.this);
            }
        });

    }

    /**
     * Passes the current sign-in type, so the child list opens in whichever mode is active.
     */
    public void StartChildsPage() {
        Intent intent = new Intent(BasicActivity.this, AllKidActivity.class);
        intent.putExtra("type_show", PreferenceManager.typeSignIn);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Shows the loading dialog before login starts; nothing here hides it, so the caller's
     * listener must call hideDialogLoading.
     */
    public void doLogin(final OnLoginListener onLoginListener) {
        showDialogLoading();
        mSimpleFacebook.login(onLoginListener);
    }

    /**
     * If a notify dialog is already visible, the new title and content are dropped and not queued.
     */
    public void showDialogNotify(String title, String content) {
        if (mDlogNotify == null)
            mDlogNotify = new MyCustomDialogNotify(BasicActivity.this);
        if (mDlogNotify != null && !mDlogNotify.isShowing()) {
            mDlogNotify.setMyTitleAndContent(title, content);
            mDlogNotify.show();
        }
    }

    public void hideDialogNotify() {
        if (mDlogNotify != null && mDlogNotify.isShowing()) {
            mDlogNotify.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Drops the loading dialog so no window stays attached to a stopped activity.
        clearDialogLoading();
        optimizeMemory();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Hides but keeps the loading dialog, so it can be shown again after resume.
        hideDialogLoading();
        optimizeMemory();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes every dialog this class owns before the activity is destroyed.
        clearDialogLoading();
        hideDialogLoadingDevice();
        hideDialogNotify();
        optimizeMemory();
        super.onDestroy();
    }

    /**
     * Recreates the screen by finishing it and relaunching the same intent; the reverse animation
     * is set after startActivity so it applies to that launch.
     */
    public void MyOnRestart() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        // reverse animation to open new activity
        overridePendingTransition(R.anim.fadein_back, R.anim.fadeout_back);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the feature is off, touches pass through untouched.
        if (!mTurnOnTouchHideKeyBoard) {

            return super.dispatchTouchEvent(ev);
        }
        // With no focused view there is no keyboard to hide, so the event is simply dispatched.
        if (getCurrentFocus() != null) {
            // hide the keyboard unless the touch lands inside the focused text field
            if (getCurrentFocus() instanceof EditText
                    && isTouchInsideView(ev, getCurrentFocus())) {
            } else {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    private void optimizeMemory() {
    }

    /**
     * Uses raw screen coordinates, so it works whatever the parent layout is; the comparisons are
     * strict, so a touch exactly on an edge, such as x equal to coord[0], counts as outside.
     */
    private boolean isTouchInsideView(MotionEvent ev, View view) {
        int coord[] = new int[2];
        view.getLocationOnScreen(coord);
        return ev.getRawX() > coord[0] && ev.getRawY() > coord[1]
                && ev.getRawX() < coord[0] + view.getWidth()
                && ev.getRawY() < coord[1] + view.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        // Forwards the result to SimpleFacebook first, so a login flow that returns through an
        // activity result can finish.
        mSimpleFacebook.onActivityResult(BasicActivity.this, requestCode, resultCode, returnedIntent);
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    /**
     * Sends a screen-view hit on every start; getApplication must return a MiloBeyondApplication,
     * or the cast throws ClassCastException.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        MiloBeyondApplication apps = (MiloBeyondApplication) getApplication();
        Tracker t = apps
                .getTracker(MiloBeyondApplication.TrackerName.APP_TRACKER);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

}
