/*
 * Logs each call event as one info line naming the channel, the event number and any extra
 * arguments.
 */
package com.bribetix.log;

import com.bribetix.utils.OmniLog;

import java.util.Arrays;

/**
 * Reports the calls made on one channel: 1 log configured, 2 joined, 3 left, 7 role set.
 */
public class RtcInterCallReportLogger {

    private final String mChannelName;

    public RtcInterCallReportLogger(String channelName) {
        mChannelName = channelName;
    }

    public void handleReportEvent(int event, Object... args) {
        // Arrays.toString prints the extras: handleReportEvent(2, "a", 5) logs "args: [a, 5]", and
        // a call with no extras logs "args: []".
        OmniLog.i("Inter call report, channelName: " + mChannelName + ", event: " + event
                + ", args: " + Arrays.toString(args) + "    logTag: REPORT_WATCH", 5);
    }
}
