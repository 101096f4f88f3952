/*
 * Drives LoginActivity end to end against the StubServer. Accounts are created by posting sign_up
 * straight to the server, then the test types into the login screen and waits on the main looper
 * for the result. The cases cover a good sign-in that loads the clinics and their classes, then
 * AllKidActivity, then WelcomeHomeActivity; a wrong password; fields refused before posting; an
 * account that is not activated, then resent; replies that are not JSON; and an empty clinic list
 * given directly to the listener.
 */
package com.syvalor.milobeyond.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.activityforMom.EditMomProfileActivity;
import com.syvalor.milobeyond.activityforMom.WelcomeHomeActivity;
import com.syvalor.milobeyond.model.UserProfile;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The counter and System.nanoTime keep every address unique, since the server keeps accounts
     * for the whole JVM.
     */
    private static int count;

    /** Signs a new mother up on the server replacement and returns her email. */
    public static String newMother(String tag) throws Exception {
        return signUp("h9" + tag + (++count) + "." + System.nanoTime() + "@example.com");
    }

    private static String signUp(String email) throws Exception {
        // The sign-up is posted straight to the server, without the app's screens, and must answer
        // status 1 before the test goes on.
        String body = "{\"action\":\"sign_up\",\"data\":{\"name\":\"Mia Test\",\"email\":\"" + email
                + "\",\"password\":\"Secret12\",\"confirm_password\":\"Secret12\",\"pincode\":\"1234\",\"dob\":\"19850101\"}}";
        // DEFAULT_DOMAIN_HOST already points at the server, because startServer ran before this
        // class was first used.
        HttpURLConnection conn = (HttpURLConnection) new URL(RequestDataFactory.DEFAULT_DOMAIN_HOST).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The delimiter \A makes next() return the whole reply body.
            assertTrue(s.useDelimiter("\\A").next().contains("\"status\":1"));
        }
        return email;
    }

    private static LoginActivity openLogin() {
        IntrodutionActivity intro = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        intro.findViewById(R.id.btn_intro_sign_in).performClick();
        return AppTestSupport.next(intro, LoginActivity.class);
    }

    private static void signIn(LoginActivity login, String email, String pass) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_pass)).setText(pass);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    private static boolean shown(LoginActivity login, int id) {
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signInLoadsClinicsAndClassesThenOpensTheKids() throws Exception {
        AppTestSupport.startServer();
        String email = newMother("in");
        LoginActivity login = openLogin();
        signIn(login, email, "Secret12");
        // A queued launch marks the end of the sign-in chain, since the next screen opens only
        // after every step has answered.
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        UserProfile user = PreferenceManager.getUserInfo();
        assertEquals(email, user.getEmail());
        // Three clinics, the third with three classes, as the server's catalogue answers; both
        // came from the chain of requests after sign-in.
        assertEquals(3, user.getListClinic().size());
        assertEquals(3, user.getListClinic().get(2).getListClass().size());
        AllKidActivity kids = AppTestSupport.next(login, AllKidActivity.class);
        // the kids request goes with the stored token: a new mother has none, so the welcome page follows
        AppTestSupport.idleUntil(() -> shadowOf(kids).peekNextStartedActivity() != null);
        AppTestSupport.next(kids, WelcomeHomeActivity.class);
    }

    @Test
    public void wrongPasswordNotActivatedAndBadFieldsEachShowTheirMessage() throws Exception {
        AppTestSupport.startServer();
        String email = newMother("err");
        LoginActivity login = openLogin();
        TextView error = (TextView) login.findViewById(R.id.txt_error_messge);

        signIn(login, email, "Wrong999");
        AppTestSupport.idleUntil(() -> shown(login, R.id.layout_error));
        assertEquals(login.getString(R.string.wrong_pass), error.getText().toString());
        // A wrong password hides the form and shows no Resend button; Try Again brings the form
        // back.
        assertTrue(!shown(login, R.id.btn_resend_active) && !shown(login, R.id.layout_login));
        login.findViewById(R.id.btn_try_sign_in).performClick();
        assertTrue(shown(login, R.id.layout_login) && !shown(login, R.id.layout_error));

        // fields refused before anything is posted
        ShadowDialog.reset();
        signIn(login, "", "Secret12");
        assertEquals(login.getString(R.string.register_dlg_error_forgot_emailpass), ShadowToast.getTextOfLatestToast());
        signIn(login, "not-an-email", "Secret12");
        assertEquals(login.getString(R.string.register_dlg_error_306), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // not activated: the server's message and Resend, which activates the account
        String inactive = email.replace("@", "+inactive@");
        signUp(inactive);
        signIn(login, inactive, "Secret12");
        AppTestSupport.idleUntil(() -> shown(login, R.id.layout_error));
        assertTrue(error.getText().toString().contains("not activated"));
        assertTrue(shown(login, R.id.btn_resend_active));
        login.findViewById(R.id.btn_resend_active).performClick();
        AppTestSupport.idleUntil(() -> shown(login, R.id.layout_login));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("active link has been sent"));
        // The fields still hold the inactive address and its password, so pressing Sign In again
        // goes through now that Resend has activated the account.
        login.findViewById(R.id.btn_sign_in).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppTestSupport.next(login, AllKidActivity.class);
    }

    @Test
    public void aReplyThatIsNotJsonFailsTheStepAndTheNextSignInLoadsEveryClinic() throws Exception {
        AppTestSupport.startServer();
        String email = newMother("raw");
        LoginActivity login = openLogin();
        // Only the next reply is replaced; the app shows the wrong-password message for a sign-in
        // answer it cannot parse.
        AppTestSupport.server().replyNextWith("<html>error</html>");
        signIn(login, email, "Secret12");
        AppTestSupport.idleUntil(() -> shown(login, R.id.layout_error));
        assertEquals(login.getString(R.string.wrong_pass),
                ((TextView) login.findViewById(R.id.txt_error_messge)).getText().toString());

        // a class request fails after the first clinic
        login.findViewById(R.id.btn_try_sign_in).performClick();
        login.findViewById(R.id.btn_sign_in).performClick();
        // countClinic above 0 means the first clinic's request has been answered, so the HTML
        // reply lands on a later class request.
        AppTestSupport.idleUntil(() -> login.countClinic > 0);
        AppTestSupport.server().replyNextWith("<html>error</html>");
        // The loading dialog closes and no screen is started, so a failed step stops the chain.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        login.findViewById(R.id.btn_sign_in).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The first clinic has all three of its classes, so the retry reloads the classes instead
        // of keeping what the failed run left behind.
        assertEquals(3, PreferenceManager.getUserInfo().getListClinic().get(0).getListClass().size());
    }

    /** The server's catalogue always has clinics, so an empty clinic list is handed to the chain's listener. */
    private static void answerNoClinic(Object activity) throws Exception {
        Field f = activity.getClass().getDeclaredField("mDataDownloader");
        f.setAccessible(true);
        Field l = DataDownloader.class.getDeclaredField("mListener");
        l.setAccessible(true);
        DataDownloader.OnDownloadCompletedListener listener =
                (DataDownloader.OnDownloadCompletedListener) l.get(f.get(activity));
        listener.onCompleted(new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, "", 3),
                "{\"status\":1,\"msg\":\"\",\"data\":{\"listClinic\":[]}}");
    }

    @Test
    public void withNoClinicTheTokenIsStillStored() throws Exception {
        AppTestSupport.startServer();
        // The JSON is left open so each use appends its own token ending and closing brace, giving
        // "tok-login" and then "tok-edit".
        String json = "{\"id\":\"7\",\"name\":\"Mia\",\"email\":\"mia@example.com\",\"dob\":\"19850101\","
                + "\"access_token\":\"tok-";
        LoginActivity login = openLogin();
        // mUser is set by hand, as if the sign-in reply had already been read.
        login.mUser = new Gson().fromJson(json + "login\"}", UserProfile.class);
        answerNoClinic(login);
        assertEquals("tok-login", PreferenceManager.getUserAccessToken());

        // The stored profile is what EditMomProfileActivity reads back into mUser below.
        PreferenceManager.setUserInfo(json + "edit\"}");
        EditMomProfileActivity edit = Robolectric.buildActivity(EditMomProfileActivity.class).setup().get();
        edit.mUser = PreferenceManager.getUserInfo();
        answerNoClinic(edit);
        assertEquals("tok-edit", PreferenceManager.getUserAccessToken());
    }
}
