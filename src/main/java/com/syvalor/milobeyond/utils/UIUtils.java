/*
 * Small UI helpers: a short toast that skips null input, and an API-level check.
 */
package com.syvalor.milobeyond.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class UIUtils {

    public static void showToast(Context context, String message) {
        // A null context or message just shows nothing, so callers need no checks of their own.
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True from Android 2.2 (API 8) on.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
