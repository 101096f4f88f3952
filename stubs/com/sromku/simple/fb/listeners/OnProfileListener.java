/*
 * Stands in for simple-fb's OnProfileListener (com.sromku.simple.fb.listeners), which is not served
 * here. A class whose callbacks do nothing until overridden, as this app's listeners call super.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {

    public void onComplete(Profile response) {
    }

    public void onFail(String reason) {
    }
}
