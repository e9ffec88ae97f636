/*
 * Identifies an A/V sync entry by channel and type, and carries its info alongside.
 */
package com.bribetix.bean;

/**
 * An A/V sync entry of a channel; beans of the same channel and type stand for the same entry.
 */
public class InterCorrectionBean {

    public final String mChannelName;
    public final int mType;
    public final Object mInfo;

    public InterCorrectionBean(String channelName, int type, Object info) {
        mChannelName = channelName;
        mType = type;
        mInfo = info;
    }

    public boolean isSameEntry(InterCorrectionBean other) {
        // Info is not compared: two beans for the same channel with type 1 match whatever info
        // each carries.
        return mType == other.mType && mChannelName.equals(other.mChannelName);
    }
}
