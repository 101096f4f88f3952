/*
 * Walks from the intro screen through sign-in to ForgotPasswordActivity and checks each outcome of
 * asking for a reset mail. A malformed address is refused before any request is made, while an
 * unknown address and an error page both end in the same toast. A registered address shows a
 * confirmation whose OK closes the screen. A mother is registered on the test server first, so one
 * address is known to it.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.IntrodutionActivity;
import com.syvalor.milobeyond.activity.LoginActivity;
import com.syvalor.milobeyond.activity.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void forgotPasswordSendsTheMailOrRefusesAnUnknownEmail() throws Exception {
        AppTestSupport.startServer();
        String email = LoginActivityTest.newMother("fgt");
        IntrodutionActivity intro = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        intro.findViewById(R.id.btn_intro_sign_in).performClick();
        LoginActivity login = AppTestSupport.next(intro, LoginActivity.class);
        login.findViewById(R.id.btn_forgot_password).performClick();
        ForgotPasswordActivity forgot = AppTestSupport.next(login, ForgotPasswordActivity.class);
        EditText field = (EditText) forgot.findViewById(R.id.edt_email);

        // a malformed email is not sent
        field.setText("nobody@");
        forgot.findViewById(R.id.btn_send_email).performClick();
        // No dialog at all means no loading dialog was shown, so no request was started.
        assertNull(ShadowDialog.getLatestDialog());

        // System.nanoTime makes the address unique, so it is never a registered one.
        field.setText("nobody." + System.nanoTime() + "@example.com");
        forgot.findViewById(R.id.btn_send_email).performClick();
        AppTestSupport.idleUntil(() -> "Email Invalid!".equals(ShadowToast.getTextOfLatestToast()));

        // an error page in place of the reply is a failed request
        ShadowToast.reset();
        AppTestSupport.server().replyNextWith("<html>error</html>");
        field.setText(email);
        forgot.findViewById(R.id.btn_send_email).performClick();
        AppTestSupport.idleUntil(() -> "Email Invalid!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the loading dialog is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        field.setText(email);
        forgot.findViewById(R.id.btn_send_email).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.shownTexts(sent.getWindow().getDecorView())
                .contains("An Email has been sent to your email address"));
        // Confirming the sent dialog finishes the screen once the looper has run.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }
}
