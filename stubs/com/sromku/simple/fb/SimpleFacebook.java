/*
 * Stands in for simple-fb's SimpleFacebook (com.sromku.simple.fb), the Facebook sign-in, which is
 * not served here. Written from this app's callers only. It reaches no service: with no account a
 * login answers onFail("no account"). Only a test's own call to setTestProfile gives it an account,
 * which a login then signs in to and getProfile reports.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static Profile sAccount;
    private static boolean sLoggedIn;

    private SimpleFacebook() {
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    /**
     * Test hook: the account that a login signs in to, or null for none. Either way it leaves the
     * stand-in signed out, so a test that sets an account should set null again when it ends.
     */
    public static void setTestProfile(Profile profile) {
        sAccount = profile;
        sLoggedIn = false;
    }

    public boolean isLogin() {
        return sLoggedIn;
    }

    public void login(OnLoginListener listener) {
        // The listener is answered at once, before login returns, while the library answers only
        // after its sign-in screen comes back through onActivityResult.
        sLoggedIn = sAccount != null;
        if (sLoggedIn) {
            listener.onLogin();
        } else {
            listener.onFail("no account");
        }
    }

    public void getProfile(OnProfileListener listener) {
        if (sLoggedIn) {
            listener.onComplete(sAccount);
        } else {
            listener.onFail("not logged in");
        }
    }

    public void logout(OnLogoutListener listener) {
        sLoggedIn = false;
        listener.onLogout();
    }

    /** Nothing is held for an activity, so there is nothing to release. */
    public void clean() {
    }

    /** No sign-in screen is ever started, so no result belongs to this. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
