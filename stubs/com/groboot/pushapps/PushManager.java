/*
 * Stands in for PushApps' PushManager (com.groboot.pushapps), the push service, which is not
 * served here. Written from this app's callers only: no push is registered; the device id is a
 * random id made once and kept in the app's own preferences, so it stays the same across runs.
 */
package com.groboot.pushapps;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    private static final String PREFS = "pushapps_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context mContext;

    private PushManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public String getDeviceId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
