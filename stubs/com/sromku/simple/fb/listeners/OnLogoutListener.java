/*
 * Stands in for simple-fb's OnLogoutListener (com.sromku.simple.fb.listeners), which is not served
 * here. The callbacks this app's listener overrides.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
