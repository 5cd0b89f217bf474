/*
 * Keeps one analytics Tracker for the app, made on first use, and reports a screen by setting the
 * tracker's screen name and sending a screen-view hit.
 */
package com.obvevo.singleparentdatingsite;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * synchronized, so two threads that call it at once on first use share one tracker.
     */
    synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(SimpleConstants.ANALYTICS_PROPERTY_ID);
        }
        return mTracker;
    }

    /* Send a screen view of the path */
    public void sendAnalytics(String path) {
        Tracker tracker = getTracker();
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
