// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which is not served here.
// It keeps every hit it is sent, in order, for a test to read through getHits(), and logs each one.
// The screen name set on the tracker goes with every later hit, under the "&cd" parameter.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    static final String TAG = "GATracker";
    /** Hit parameter names (Measurement Protocol): hit type, screen name, event category/action/label. */
    public static final String HIT_TYPE = "&t", SCREEN_NAME = "&cd", CATEGORY = "&ec", ACTION = "&ea", LABEL = "&el";

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) hit.put(SCREEN_NAME, screenName);
        hits.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, trackingId + " " + hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
