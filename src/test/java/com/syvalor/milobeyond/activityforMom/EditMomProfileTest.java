/*
 * Checks the mother's account-details screen, reached from the side menu of the kids list. The
 * tests cover saving changed details, the order of the form's checks, picking a photo from the
 * gallery or the camera, and saving offline or after an error page. open sets the sign-in type,
 * opens the list and follows the menu to EditMomProfileActivity; save taps the save button and
 * returns the toast it raises. Results are checked on screen, in the user info that
 * PreferenceManager stores, and by signing in to the test server again with the new password and
 * PIN.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.ClinicData;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMomProfileTest {

    /**
     * Reads the current text of any TextView-based field, the birthday label included.
     */
    private static String field(EditMomProfileActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /** Opens the mother's profile from the side menu of the kids list. */
    private static EditMomProfileActivity open() {
        // typeSignIn is static state that the screens read, so it is set before the list opens.
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = KidsListTest.openList("mom", 1);
        list.findViewById(R.id.btn_menu).performClick();
        list.findViewById(R.id.txt_account_details).performClick();
        return AppTestSupport.next(list, EditMomProfileActivity.class);
    }

    private static String save(EditMomProfileActivity edit) {
        // Clearing the toast first makes the wait end on the toast this save raises, not on one
        // left from an earlier save.
        ShadowToast.reset();
        edit.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changesReachTheServerAndTheChainEndsOnTheKidsList() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Edit");
        mom.addKid("Ava", 2, "20180301", "1.10", "20");
        EditMomProfileActivity edit = open();
        // The form is filled in from the account that SignedInMom.create made, with the stored
        // birthday 19850415 shown as 15/04/1985.
        assertEquals("Mia Edit", field(edit, R.id.edt_name));
        assertEquals(mom.email, field(edit, R.id.edt_email));
        assertEquals("91234567", field(edit, R.id.edt_mobile));
        assertEquals("1 Park Road", field(edit, R.id.edt_address));
        assertEquals("15/04/1985", field(edit, R.id.txt_birthday));

        AddKidTest.type(edit, R.id.edt_name, "Mia Changed");
        AddKidTest.type(edit, R.id.edt_mobile, "98765432");
        AddKidTest.type(edit, R.id.edt_address, "2 Hill Street");
        // pickDate takes a zero-based month, so 1986, 0, 2 is 2 January 1986 and reaches the
        // server as 19860102.
        AddKidTest.pickDate(edit, 1986, 0, 2);
        AddKidTest.type(edit, R.id.edt_old_pass, SignedInMom.PASSWORD);
        AddKidTest.type(edit, R.id.edt_pass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_repass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_old_pincode, SignedInMom.PIN);
        AddKidTest.type(edit, R.id.edt_pincode, "5678");
        AddKidTest.pickPhoto(edit, R.id.btn_add_photo);
        edit.findViewById(R.id.btn_sign_up).performClick();
        // Saving runs a chain of steps; the test waits for the last one, which opens the kids list
        // with type_show set to mom.
        AppTestSupport.idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent next = shadowOf(edit).peekNextStartedActivity();
        assertEquals("mom", next.getStringExtra("type_show"));
        AppTestSupport.next(edit, AllKidActivity.class);
        assertEquals("Mia Changed", PreferenceManager.getUserInfo().getName());
        // After the chain, every stored clinic carries its class list and the avatar is set, so
        // the stored user info was refreshed as a whole.
        for (ClinicData clinic : PreferenceManager.getUserInfo().getListClinic()) {
            assertTrue(clinic.getListClass().size() > 0);
        }
        assertTrue(!PreferenceManager.getUserInfo().getAvatar().isEmpty());

        JsonObject d = new JsonObject();
        d.addProperty("email", mom.email);
        d.addProperty("password", "Newpass34");
        // Signing in with the new password shows that the password changed, and the other fields
        // are read from the returned user_data.
        JsonObject user = SignedInMom.post("sign_in", mom.email, d).getAsJsonObject("user_data");
        assertEquals("98765432", user.get("phone").getAsString());
        assertEquals("2 Hill Street", user.get("address").getAsString());
        assertEquals("19860102", user.get("dob").getAsString());
        // The PIN sign-in uses the access token returned by the sign-in above together with the
        // new PIN 5678.
        d = new JsonObject();
        d.addProperty("userId", mom.id);
        d.addProperty("userPincode", "5678");
        SignedInMom.post("sign_in_pincode", user.get("access_token").getAsString(), d);
    }

    @Test
    public void passwordPinAndPhoneRules() {
        SignedInMom mom = SignedInMom.create("Mia Rules");
        mom.addKid("Ava", 2, "20180301", "1.10", "20");
        EditMomProfileActivity edit = open();
        // Each save fixes the last error and brings in the next one, so the toasts show the order
        // of the checks: phone, then old password without a new one, then a mismatched repeat,
        // then PIN length, then the server's check of the old password.
        AddKidTest.type(edit, R.id.edt_mobile, "1234");
        assertEquals(edit.getString(R.string.register_dlg_error_phone), save(edit));
        AddKidTest.type(edit, R.id.edt_mobile, "91234567");
        AddKidTest.type(edit, R.id.edt_old_pass, "Secret12");
        assertEquals(edit.getString(R.string.register_dlg_error_passnull), save(edit));
        AddKidTest.type(edit, R.id.edt_old_pass, "Wrong999");
        AddKidTest.type(edit, R.id.edt_pass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_repass, "Newpass35");
        assertEquals(edit.getString(R.string.register_dlg_error_unmatchpass), save(edit));
        AddKidTest.type(edit, R.id.edt_repass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_pincode, "56");
        assertEquals(edit.getString(R.string.register_dlg_error_pincode), save(edit));
        // An empty new PIN passes the local checks, so the request goes out and the server refuses
        // the wrong old password.
        AddKidTest.type(edit, R.id.edt_pincode, "");
        assertEquals("The old password is incorrect", save(edit));
        // None of the refused saves opens another screen.
        assertEquals(null, shadowOf(edit).peekNextStartedActivity());
    }

    /** Taps the photo, picks Gallery (BUTTON_POSITIVE) or Camera, and gives back the intent sent to that app. */
    private static Intent ask(EditMomProfileActivity edit, int button) {
        edit.findViewById(R.id.btn_add_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        // startActivityForResult is recorded in both Robolectric queues; taking it from the plain
        // queue as well keeps later peekNextStartedActivity checks from seeing the picker.
        shadowOf(edit).getNextStartedActivity();
        return asked;
    }

    @Test
    public void noStoredBirthdayUnreadablePickAndLargeCapture() throws Exception {
        SignedInMom.create("Mia Odd").addKid("Ava", 2, "20180301", "1.10", "20");
        // The stored user info is rewritten with an empty birthday, so the screen opens with no
        // date set.
        PreferenceManager.setUserInfo(new Gson().toJson(PreferenceManager.getUserInfo()).replace("\"19850415\"", "\"\""));
        EditMomProfileActivity edit = open();
        assertEquals("", field(edit, R.id.txt_birthday));

        // A file named as a PNG but holding text is served through the test gallery provider as
        // the picked image.
        File notPicture = new File(edit.getCacheDir(), "notes.png");
        Files.write(notPicture.toPath(), "not a picture".getBytes());
        AddKidTest.Gallery.path = notPicture.getAbsolutePath();
        Robolectric.setupContentProvider(AddKidTest.Gallery.class, "h10.gallery");
        shadowOf(edit).receiveResult(ask(edit, DialogInterface.BUTTON_POSITIVE), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://h10.gallery/1")));
        // After the unreadable pick the add-photo layout stays visible, so no photo was taken in.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_add_photo).getVisibility());

        Intent capture = ask(edit, DialogInterface.BUTTON_NEGATIVE);
        // A 2000 × 1500 picture is written to the file that the camera intent named in
        // EXTRA_OUTPUT, as the camera app would.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ImageView avatar = (ImageView) edit.findViewById(R.id.btn_add_photo);
        // The captured picture is shown scaled down to under 1024 pixels wide.
        assertTrue(((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() < 1024);
        // With no birthday stored or picked, the save is refused for the missing birthday.
        assertEquals(edit.getString(R.string.register_dlg_error_birthday_01), save(edit));
    }

    @Test
    public void offlineSaveAndErrorPageLeaveSaveWorking() {
        SignedInMom mom = SignedInMom.create("Mia Offline");
        mom.addKid("Ava", 2, "20180301", "1.10", "20");
        EditMomProfileActivity edit = open();
        ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the click sends nothing; the network is put back right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        edit.findViewById(R.id.btn_sign_up).performClick();
        shadowOf(cm).setActiveNetworkInfo(network);

        // An HTML page in place of the reply fails the request, and the wait ends once the loading
        // dialog is dismissed. A third save then goes through, so neither failure left the button
        // blocked.
        AppTestSupport.server().replyNextWith("<html>error</html>");
        edit.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        edit.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
    }
}
