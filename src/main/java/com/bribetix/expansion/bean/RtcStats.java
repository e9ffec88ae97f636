/*
 * Statistics of one channel, holding only the name of the channel they belong to.
 */
package com.bribetix.expansion.bean;

public class RtcStats {

    private String mChannelName;

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }
}
