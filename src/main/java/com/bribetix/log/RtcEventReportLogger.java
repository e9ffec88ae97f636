/*
 * Each public report method turns its arguments into one event name and one value. The private
 * report then writes a single info line that adds the fixed channel fields. Only the role can
 * change after construction, through setRole, and every later line carries the new value.
 */
package com.bribetix.log;

import com.bribetix.utils.OmniLog;

/**
 * Reports the events of one joined channel, each with the app id, channel, uid, role and connect id.
 */
public class RtcEventReportLogger {

    private final String mAppId;
    private final String mChannelName;
    private final long mUid;
    private final String mConnectId;
    private int mRole;

    public RtcEventReportLogger(String appId, String channelName, long uid, int role, String connectId) {
        mAppId = appId;
        mChannelName = channelName;
        mUid = uid;
        mRole = role;
        mConnectId = connectId;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void reportEnterBegin(String info) {
        report("enterBegin", info);
    }

    public void reportChangeRole(int role) {
        // This role goes into the value only; the line's role field shows mRole, so call setRole
        // first when both should agree.
        report("changeRole", role);
    }

    public void reportStartSendAudio(String mediaId) {
        report("startSendAudio", mediaId);
    }

    public void reportStopSendAudio(String mediaId) {
        report("stopSendAudio", mediaId);
    }

    public void reportStartSendVideo(String mediaId, boolean isMainStream, boolean isPushVideoStream) {
        // Joined by commas: ("m1", true, false) gives the value "m1,true,false".
        report("startSendVideo", mediaId + "," + isMainStream + "," + isPushVideoStream);
    }

    public void reportStopSendVideo(String mediaId, int reason) {
        // Example: ("m1", 3) gives the value "m1,3".
        report("stopSendVideo", mediaId + "," + reason);
    }

    public void ReportExit(String channelName) {
        report("exit", channelName);
    }

    /**
     * Level 5 is passed on, but OmniLog ignores the level, so every report is written at info
     * level.
     */
    private void report(String event, Object value) {
        OmniLog.i("Event report " + event + ": " + value + ", appId: " + mAppId + ", channelName: " + mChannelName
                + ", uid: " + mUid + ", role: " + mRole + ", connectId: " + mConnectId + "    logTag: REPORT_WATCH", 5);
    }
}
