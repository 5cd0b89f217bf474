/*
 * Stand-in for Google Analytics' Tracker: a hit is sent to the log under the tag "Analytics",
 * with the tracking id and the screen name set on the tracker.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(mFields);
        sent.putAll(hit);
        Log.i("Analytics", sent.toString());
    }
}
