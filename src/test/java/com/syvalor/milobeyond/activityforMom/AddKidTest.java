/*
 * Tests the add-kid form: a full entry with a gallery photo that leads to the new kid's profile,
 * and the validation messages shown one at a time as fields are filled in. A fake ContentProvider
 * answers the gallery query with a file path set just before the pick, and static helpers drive
 * the date dialog, spinners, text fields and network state so other tests can reuse them.
 * SignedInMom.create must run before the form opens, since the clinic and class choices come from
 * the stored user. Messages are read from the latest toast after each tap of the add button.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.UserProfile;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Native graphics mode lets the bitmaps here be really encoded to PNG and decoded again by the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddKidTest {

    /** A gallery that answers the picked picture's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickFile before each pick and read by query, so the provider always answers the
         * latest file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row with one DATA column, the column the screen reads for the picked picture's
            // file path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static final int PHOTO_COLOUR = 0xFFE6781E;

    /** Picks a one-colour picture from the gallery (decoding it needs the pom's --add-opens java.base/java.io). */
    static void pickPhoto(Activity screen, int viewId) throws Exception {
        File png = File.createTempFile("kid", ".png");
        // A small 40 by 40 bitmap filled with one colour is enough for a valid picture file.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO_COLOUR);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect and the colour is kept
            // exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFile(screen, viewId, png.getAbsolutePath());
    }

    /** Picks the file at path from the gallery. */
    static void pickFile(Activity screen, int viewId, String path) {
        Gallery.path = path;
        // Registers the fake gallery under the authority that the result URI below points at.
        Robolectric.setupContentProvider(Gallery.class, "h10.gallery");
        screen.findViewById(viewId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pick was started for a result, so its intent is taken from the for-result list to
        // answer it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric also records the same start in the plain started list; draining it keeps
        // later peekNextStartedActivity checks from seeing the pick.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with a content URI, which sends the screen to query the fake gallery.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://h10.gallery/1")));
    }

    /** Takes the phone off the network; the returned task puts it back. */
    static Runnable offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The task captures the network that was active before, so running it restores that exact
        // state.
        return () -> shadowOf(cm).setActiveNetworkInfo(online);
    }

    /**
     * month is zero-based as in Calendar and DatePickerDialog, so 0 is January.
     */
    static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the date callback posted, such as the age check and its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Spinner spinner, int pos) {
        spinner.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The extras open the form for a new kid: no modify flag and no existing kid data.
     */
    private static AddKidActivity openForm() {
        return Robolectric.buildActivity(AddKidActivity.class, new Intent()
                .putExtra("extra_modify", false).putExtra("extra_child_info", "")).setup().get();
    }

    @Test
    public void addKidOpensItsProfile() throws Exception {
        // Creating the mother stores the user whose clinic list fills the form's spinners.
        SignedInMom.create("Mia Add");
        AddKidActivity add = openForm();
        add.findViewById(R.id.btn_girl).performClick();
        type(add, R.id.edt_name, "Lily");
        select((Spinner) add.findViewById(R.id.spn_clinic), 2);
        select((Spinner) add.findViewById(R.id.spn_class), 1);
        // Eight years and three days ago, so the profile must read "8 years old" whatever today's
        // date is.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -8);
        born.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(add, born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        type(add, R.id.edt_height, "1.12");
        type(add, R.id.edt_weight, "19.5");
        // a file that is no picture is passed over
        pickFile(add, R.id.btn_add_image, File.createTempFile("kid", ".txt").getAbsolutePath());
        pickPhoto(add, R.id.btn_add_image);
        // offline, nothing is sent and the button works again once back online
        Runnable online = offline();
        // This tap is made while offline; the online tap after it must still work.
        add.findViewById(R.id.btn_add_kid).performClick();
        online.run();
        add.findViewById(R.id.btn_add_kid).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        // The profile is opened once the add request is answered.
        KidProfileActivity profile = AppTestSupport.next(add, KidProfileActivity.class);
        View root = profile.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(root).contains("Lily"));
        // "15.55" is 19.5 divided by 1.12 squared (1.2544), about 15.545, shown with two decimals.
        assertTrue(AppTestSupport.shownTexts(root).containsAll(Arrays.asList("8 years old", "19.5", "1.12", "15.55")));
        Children kid = PreferenceManager.getKidSelectedInfo();
        // The girl button stores gender "2".
        assertEquals("2", kid.getGender());
        assertTrue(!kid.getPicture().isEmpty());
        ImageView img = (ImageView) profile.findViewById(R.id.img_avatar);
        AppTestSupport.idleUntil(() -> img.getDrawable() != null);
    }

    @Test
    public void eachMissingFieldHasItsMessageAndTheAgeRuleHolds() {
        SignedInMom.create("Mia Rules");
        AddKidActivity add = openForm();
        Spinner clinics = (Spinner) add.findViewById(R.id.spn_clinic);
        Spinner classes = (Spinner) add.findViewById(R.id.spn_class);
        select(clinics, 1);
        // The class count for the first clinic is kept to show it changes with the clinic chosen.
        int firstClinicClasses = classes.getAdapter().getCount();
        select(clinics, 2);
        UserProfile user = PreferenceManager.getUserInfo();
        // The class spinner holds the chosen clinic's classes plus one; spinner position 2 maps to
        // clinic index 1, so position 0 is an extra leading entry.
        assertEquals(user.getListClinic().get(1).getListClass().size() + 1, classes.getAdapter().getCount());
        assertTrue(firstClinicClasses != classes.getAdapter().getCount());
        // Position 0 means no clinic, so the clinic message can be reached below.
        select(clinics, 0);

        // Each submit shows only the first missing field's message: gender, then name, clinic,
        // class, birthday, height and weight, in that order.
        assertEquals(add.getString(R.string.childs_page_please_select_gender), submit(add));
        add.findViewById(R.id.btn_boy).performClick();
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_name), submit(add));
        type(add, R.id.edt_name, "Max");
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_clinic), submit(add));
        select(clinics, 1);
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_class), submit(add));
        select(classes, 2);
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_birthday), submit(add));

        Calendar tooYoung = Calendar.getInstance();
        tooYoung.add(Calendar.YEAR, -2);
        // A birth date two years back breaks the age rule; the toast says so and no birthday is
        // kept.
        pickDate(add, tooYoung.get(Calendar.YEAR), tooYoung.get(Calendar.MONTH), tooYoung.get(Calendar.DAY_OF_MONTH));
        assertEquals(add.getString(R.string.addchild_age_contrain), ShadowToast.getTextOfLatestToast());
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_birthday), submit(add));
        // A date within the age rule is accepted, so the next message moves on to height.
        pickDate(add, 2019, 0, 1);

        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_height), submit(add));
        // "2.1" and "." are rejected as heights, while "1.05" passes on to the weight check.
        type(add, R.id.edt_height, "2.1");
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_height), submit(add));
        type(add, R.id.edt_height, ".");
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_height), submit(add));
        type(add, R.id.edt_height, "1.05");
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_weight), submit(add));
        // A weight of "120" is rejected with the weight message.
        type(add, R.id.edt_weight, "120");
        assertEquals(add.getString(R.string.childs_page_please_add_child_forgot_weight), submit(add));
        // No rejected submit started any screen.
        assertEquals(null, shadowOf(add).peekNextStartedActivity());
    }

    /** Taps the add button and returns the message it shows. */
    private static String submit(AddKidActivity add) {
        // Resetting first makes the returned text come from this tap, not an earlier toast.
        ShadowToast.reset();
        add.findViewById(R.id.btn_add_kid).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
