/*
 * Counts joined channels under the object's lock, so only the first join creates a connect id and
 * only the last leave clears it.
 */
package com.bribetix.library;

import com.bribetix.constants.RtcGlobalServerMessage;

import java.util.UUID;

/**
 * The resources that all channels share: the connection to the server and its connect id, taken
 * before the first channel joins and released after the last one leaves.
 */
public class GlobalChannelConfig {

    private int mChannelCount;
    private String mConnectId = "";

    public synchronized String getConnectId() {
        return mConnectId;
    }

    /**
     * The first channel opens the connection and reports its id to every channel.
     */
    public void initGlobalResBeforeJoinFirstChannel() {
        String connectId;
        synchronized (this) {
            // The post-increment raises the count even on this early return, so every join must be
            // paired with exactly one leave.
            if (mChannelCount++ > 0) {
                return;
            }
            mConnectId = connectId = UUID.randomUUID().toString();
        }
        // The id is reported after the lock is released, so callbacks run without holding this
        // object's monitor.
        GlobalHolder.getInstance().sendSyncGlobalServerMessage(RtcGlobalServerMessage.CONNECT_ID_REPORT, connectId);
    }

    public synchronized void unInitGlobalResAfterAllChannelLeave() {
        if (--mChannelCount == 0) {
            mConnectId = "";
        }
    }
}
