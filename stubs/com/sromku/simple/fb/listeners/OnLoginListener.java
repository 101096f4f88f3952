/*
 * Stands in for simple-fb's OnLoginListener (com.sromku.simple.fb.listeners), which is not served
 * here. The callbacks this app's listeners override.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
