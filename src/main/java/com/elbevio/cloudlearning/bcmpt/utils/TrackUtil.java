/*
 * Sends every event through the SDK's shared instance, with the fixed type "click" and empty
 * strings as its two middle arguments.
 */
package com.elbevio.cloudlearning.bcmpt.utils;

import com.garrora.xes.app.trackersdk.TrackAgent;

import java.util.Map;

/** Reports a click event with its parameters to the tracking SDK. */
public class TrackUtil {

    public static void track(String eventId, Map<String, String> params) {
        TrackAgent.getInstance().track("click", eventId, "", "", params);
    }
}
