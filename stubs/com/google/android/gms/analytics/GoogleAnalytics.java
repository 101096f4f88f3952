/*
 * Stands in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which is not
 * served here. Written from this app's callers only: it hands out trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored; the library's tracker reports to it.
        return new Tracker();
    }
}
