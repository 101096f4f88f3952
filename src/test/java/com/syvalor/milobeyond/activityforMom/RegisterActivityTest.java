/*
 * Robolectric tests of the registration screen, reached from the intro screen's register button.
 * Helpers drive the screen as a user would: type fills an EditText, pickBirthday works the date
 * dialog, and ask and choosePhoto tap the photo button, choose gallery or camera, then feed a
 * result back through receiveResult. The tests run against the server started by
 * AppTestSupport.startServer, so a new account can afterwards sign in through LoginActivity.
 * Validation messages are read from the latest toast. The main looper is idled after dialog clicks
 * so queued work has run before anything is asserted.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.IntrodutionActivity;
import com.syvalor.milobeyond.activity.LoginActivity;
import com.syvalor.milobeyond.activity.MenuDictionaryActivity;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Opens the screen through the intro screen's button, so RegisterActivity starts from the
     * app's own intent rather than being built directly.
     */
    private static RegisterActivity openRegister() {
        IntrodutionActivity intro = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        intro.findViewById(R.id.btn_intro_register).performClick();
        return AppTestSupport.next(intro, RegisterActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Accepts the 5th of the third month of the given year: updateDate takes a zero-based month,
     * so 2 is March, which is why the field later reads 05/03/1988.
     */
    private static void pickBirthday(RegisterActivity reg, int year) {
        reg.findViewById(R.id.txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener's queued work before the caller asserts on the birthday
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(File file) throws Exception {
        // Parent folders are created first so the write does not fail when the target folder does
        // not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the photo, picks Gallery (BUTTON_POSITIVE) or Camera, and gives back the intent sent to that app. */
    private static Intent ask(RegisterActivity reg, int button) {
        // The photo button opens a chooser dialog whose positive button means gallery and the
        // other means camera.
        reg.findViewById(R.id.btn_add_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen app is started for a result, and that request intent is what the caller must
        // answer.
        Intent asked = shadowOf(reg).getNextStartedActivityForResult().intent;
        // The same start is also recorded as an ordinary started activity; popping it keeps later
        // checks of the next started activity from seeing it.
        shadowOf(reg).getNextStartedActivity();
        return asked;
    }

    /** Picks Gallery (BUTTON_POSITIVE) or Camera and answers as that app would. */
    private static void choosePhoto(RegisterActivity reg, int button) throws Exception {
        Intent asked = ask(reg, button);
        Intent answer = new Intent();
        // Gallery answers with a content Uri served by AddKidTest.Gallery, whose static path
        // points at the PNG just written.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            File file = new File(reg.getCacheDir(), "picked.png");
            writePng(file);
            AddKidTest.Gallery.path = file.getAbsolutePath();
            // Registers the provider under the authority used in the Uri below, so the screen can
            // open the picked image through a content resolver.
            Robolectric.setupContentProvider(AddKidTest.Gallery.class, "h10.gallery");
            answer.setData(Uri.parse("content://h10.gallery/1"));
        } else {
            // The camera instead writes to the file Uri the screen passed in EXTRA_OUTPUT and
            // returns an empty intent, so the PNG must land at that path.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writePng(new File(output.getPath()));
        }
        // Both answers go back against the original request; once an image is accepted, the
        // add-photo placeholder is hidden.
        shadowOf(reg).receiveResult(asked, Activity.RESULT_OK, answer);
        assertEquals(View.GONE, reg.findViewById(R.id.layout_add_photo).getVisibility());
    }

    @Test
    public void registerWithPhotoThenSignIn() throws Exception {
        AppTestSupport.startServer();
        // nanoTime makes the email unique per run, so sign-up is not refused as an already
        // registered address.
        String email = "h9reg" + System.nanoTime() + "@example.com";
        RegisterActivity reg = openRegister();
        type(reg, R.id.edt_name, "Rita Reg");
        type(reg, R.id.edt_email, email);
        type(reg, R.id.edt_mobile, "0123456789");
        type(reg, R.id.edt_address, "2 Lake Road");
        pickBirthday(reg, 1988);
        // The picked date is shown as day/month/year with two-digit day and month.
        assertEquals("05/03/1988", ((TextView) reg.findViewById(R.id.txt_birthday)).getText().toString());
        choosePhoto(reg, DialogInterface.BUTTON_POSITIVE);
        type(reg, R.id.edt_pass, "Secret12");
        type(reg, R.id.edt_repass, "Secret12");
        type(reg, R.id.edt_pincode, "4321");
        // imgCheck must be ticked, since the validation test shows the unchecked box is the last
        // rule that stops sign-up.
        reg.findViewById(R.id.imgCheck).performClick();
        reg.findViewById(R.id.btn_sign_up).performClick();

        // The server reply is asynchronous, so the test waits until an AlertDialog is actually
        // showing, which is the success dialog checked next.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.shownTexts(done.getWindow().getDecorView())
                .contains(reg.getString(R.string.thank_page_dlg_sign_success)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog closes the registration screen.
        assertTrue(reg.isFinishing());

        // the new account signs in, with the uploaded photo
        IntrodutionActivity intro = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        // A fresh intro screen is used because the registration screen is already finishing.
        intro.findViewById(R.id.btn_intro_sign_in).performClick();
        LoginActivity login = AppTestSupport.next(intro, LoginActivity.class);
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_pass, "Secret12");
        login.findViewById(R.id.btn_sign_in).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Rita Reg", PreferenceManager.getUserInfo().getName());
        // An avatar path containing /photo/ shows that the picture chosen during registration was
        // uploaded and stored with the profile.
        assertTrue(PreferenceManager.getUserInfo().getAvatar().contains("/photo/"));
    }

    @Test
    public void eachRuleStopsTheSignUpWithItsMessage() throws Exception {
        AppTestSupport.startServer();
        RegisterActivity reg = openRegister();
        // Each row pairs the field filled just before tapping sign up with the toast expected
        // after that tap; inputs holds that field's text at the same index, and null means nothing
        // is typed. The rules fire in a fixed order, so each step fixes only the first failing
        // rule and exposes the next one.
        int[][] steps = {
                {R.id.btn_sign_up, R.string.register_dlg_error_forgot_name},
                {R.id.edt_name, R.string.register_dlg_error_toolongname},
                {R.id.edt_name, R.string.register_dlg_error_forgot_emailpass},
                {R.id.edt_email, R.string.register_dlg_error_306},
                {R.id.edt_email, R.string.register_dlg_error_birthday_01},
                {R.id.txt_birthday, R.string.register_dlg_error_phone},
                {R.id.edt_mobile, R.string.register_dlg_pw_streng},
                {R.id.edt_pass, R.string.register_dlg_error_unmatchpass},
                {R.id.edt_repass, R.string.register_dlg_error_pincode},
                {R.id.edt_pincode, R.string.register_dlg_error_uncheck},
        };
        // Twenty-five letters trip the too-long-name rule before a short name replaces them; ann@
        // must give the register_dlg_error_306 message before a full address moves the check on to
        // the birthday.
        String[] inputs = {null, "ABCDEFGHIJKLMNOPQRSTUVWXY", "Ann", "ann@", "ann@example.com", null, "0123456789",
                "Secret12!", "Secret12!", "1234"};
        TextView notice = (TextView) reg.findViewById(R.id.tv_password_notice);
        // Before the loop, the strength notice is checked live as the password changes: seven
        // characters with one digit, or with one symbol instead, both rate level 1.
        type(reg, R.id.edt_pass, "abcdef1");
        assertEquals(reg.getString(R.string.register_request_passwordlevel_1), notice.getText().toString());
        type(reg, R.id.edt_pass, "abcdef.");
        assertEquals(reg.getString(R.string.register_request_passwordlevel_1), notice.getText().toString());
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0] == R.id.txt_birthday) {
                // A birthday seventeen years back is refused with the under-18 toast and clears
                // the field; a 1990 date is then accepted, which moves the failing rule on to the
                // phone number.
                pickBirthday(reg, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17);
                assertEquals(reg.getString(R.string.register_dlg_error_birthday_18), ShadowToast.getTextOfLatestToast());
                assertEquals("", ((TextView) reg.findViewById(R.id.txt_birthday)).getText().toString());
                pickBirthday(reg, 1990);
            } else if (inputs[i] != null) {
                type(reg, steps[i][0], inputs[i]);
            }
            reg.findViewById(R.id.btn_sign_up).performClick();
            assertEquals(reg.getString(steps[i][1]), ShadowToast.getTextOfLatestToast());
            // After Secret12! is typed the notice reads level 4, compared with level 1 for the
            // seven-character passwords above.
            if (steps[i][0] == R.id.edt_pass) {
                assertEquals(reg.getString(R.string.register_request_passwordlevel_4), notice.getText().toString());
            }
        }
        // an error page instead of a reply leaves the button working; a taken email: the server's refusal is shown
        reg.findViewById(R.id.imgCheck).performClick();
        // The next request gets an HTML page instead of JSON; waiting for the latest dialog to
        // stop showing proves the screen recovers from a reply it cannot parse.
        AppTestSupport.server().replyNextWith("<html>error</html>");
        reg.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This address must already exist on the test server, so the refusal comes from the server
        // rather than from a local rule.
        type(reg, R.id.edt_email, "mom@example.com");
        reg.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());

        // The camera path is exercised on the screen left open after the refusal.
        choosePhoto(reg, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePickAndCameraAfterTheScreenIsRecreated() throws Exception {
        AppTestSupport.startServer();
        // The controller is kept so the same screen can be recreated later in the test.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity reg = screen.get();
        File notPicture = new File(reg.getCacheDir(), "notes.png");
        // A file with a .png name but text content, served through the gallery provider, must be
        // rejected, so the placeholder stays visible.
        Files.write(notPicture.toPath(), "not a picture".getBytes());
        AddKidTest.Gallery.path = notPicture.getAbsolutePath();
        Robolectric.setupContentProvider(AddKidTest.Gallery.class, "h10.gallery");
        shadowOf(reg).receiveResult(ask(reg, DialogInterface.BUTTON_POSITIVE), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://h10.gallery/1")));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_add_photo).getVisibility());

        // The camera request is captured before recreation and answered on the new instance. The
        // photo is still accepted, so the output path must survive recreation instead of living
        // only in the old activity.
        Intent capture = ask(reg, DialogInterface.BUTTON_NEGATIVE);
        writePng(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        RegisterActivity again = screen.recreate().get();
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.layout_add_photo).getVisibility());
    }

    @Test
    public void termsLinksAndFacebookPrefill() {
        AppTestSupport.startServer();
        RegisterActivity reg = openRegister();
        // The terms text is a WebView; a link tap is simulated by calling its client's
        // onPageStarted with the link's URL.
        WebView terms = (WebView) reg.findViewById(R.id.tv_term_of_use);
        String[][] links = {{"http://aaa/", "REWARDS TERMS & CONDITIONS"}, {"http://bbb/", "PRIVACY POLICY"}};
        for (String[] link : links) {
            shadowOf(terms).getWebViewClient().onPageStarted(terms, link[0], null);
            MenuDictionaryActivity page = AppTestSupport.next(reg, MenuDictionaryActivity.class);
            TextView title = (TextView) page.findViewById(R.id.title_page);
            // Each URL opens MenuDictionaryActivity, whose title is filled in after it loads,
            // hence the wait for the expected text.
            AppTestSupport.idleUntil(() -> link[1].equals(title.getText().toString()));
        }

        // With no test profile set, the Facebook button shows an error dialog containing no
        // account.
        reg.findViewById(R.id.btn_facebook).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(AppTestSupport.shownTexts(error.getWindow().getDecorView()).contains("no account"));
        error.dismiss();

        // With a test profile, the button fills the name as first and last name joined by a space,
        // plus the email. The profile is cleared in finally so it cannot leak into other tests.
        SimpleFacebook.setTestProfile(new Profile("Fay", "Book", "fay@example.com"));
        try {
            reg.findViewById(R.id.btn_facebook).performClick();
            assertEquals("Fay Book", ((EditText) reg.findViewById(R.id.edt_name)).getText().toString());
            assertEquals("fay@example.com", ((EditText) reg.findViewById(R.id.edt_email)).getText().toString());
        } finally {
            SimpleFacebook.setTestProfile(null);
        }
    }
}
