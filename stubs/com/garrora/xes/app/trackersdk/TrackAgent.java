package com.garrora.xes.app.trackersdk;

import android.util.Log;

import java.util.Map;

/** Stand-in for the tracking SDK (not served): logs each event instead of reporting it. */
public class TrackAgent {
    private static final TrackAgent INSTANCE = new TrackAgent();

    public static TrackAgent getInstance() {
        return INSTANCE;
    }

    public void track(String type, String eventId, String pageId, String label, Map<String, String> params) {
        Log.i("TrackAgent", type + " " + eventId + " " + pageId + " " + label + " " + params);
    }
}
