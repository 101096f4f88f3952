/*
 * Stands in for Google Analytics' Tracker (com.google.android.gms.analytics), which is not served
 * here. Written from this app's callers only: hits are accepted and dropped; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /**
     * Hits are dropped; the library queues them for sending.
     */
    public void send(Map<String, String> params) {
    }
}
