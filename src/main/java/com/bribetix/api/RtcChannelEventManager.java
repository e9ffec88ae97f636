/*
 * Forwards a channel's numbered events to one callback that may be set or swapped from any thread;
 * an event with no callback set is logged under the tag and dropped.
 */
package com.bribetix.api;

import com.bribetix.expansion.bean.RtcStats;
import com.bribetix.inter.OnRtcChannelHandlerEventCallBack;
import com.bribetix.utils.OmniLog;

/**
 * Hands a channel's events to the caller's callback. Event 3 is the leave, with the channel's stats.
 */
public class RtcChannelEventManager {

    private String TAG = "RtcChannelEventManager";
    private volatile OnRtcChannelHandlerEventCallBack mCallBack;

    public void setTag(String tag) {
        TAG = tag;
    }

    public void setCallBack(OnRtcChannelHandlerEventCallBack callBack) {
        mCallBack = callBack;
    }

    public void sendCallBack(int event, Object... args) {
        // The callback is read once into a local, so a concurrent setCallBack cannot make it null
        // between the check and the call.
        OnRtcChannelHandlerEventCallBack callBack = mCallBack;
        if (callBack == null) {
            OmniLog.w(TAG + " no callback for event " + event, 5);
            return;
        }
        callBack.onChannelEvent(event, args);
    }

    public void leaveChannel(RtcStats stats) {
        sendCallBack(3, stats);
    }
}
