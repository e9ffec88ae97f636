/*
 * Lets callers read or drop a channel's statistics by name without holding GlobalHolder itself.
 */
package com.bribetix.inter;

import com.bribetix.expansion.bean.RtcStats;

/**
 * The audio and video statistics of each channel.
 */
public interface IRtcGlobalAVHolder {

    RtcStats getRtcStats(String channelName);

    void resetChannelAVStatistical(String channelName);
}
