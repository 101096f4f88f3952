/*
 * Prepares what every screen relies on. onCreate initialises the universal ImageLoader singleton
 * once for the process, and getTracker creates analytics trackers lazily and caches one per
 * TrackerName.
 */
package com.syvalor.milobeyond.application;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what every screen takes for granted: the image loader and the analytics tracker.
 */
public class MiloBeyondApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every displayImage throws until the loader is initialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * synchronized, so two threads asking for the same name at once cannot both create a tracker.
     * Each tracker is created with the package name passed to newTracker, and the same instance is
     * returned on every later call.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
        }
        return mTrackers.get(trackerId);
    }
}
