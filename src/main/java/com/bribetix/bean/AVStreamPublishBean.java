/*
 * Mutable state that AVStreamPublishHandler looks up by channel name and changes in place; the
 * role starts as audience (2).
 */
package com.bribetix.bean;

/**
 * The publish state of one channel: its role and whether the local audio and video are muted.
 */
public class AVStreamPublishBean {

    public final String mChannelName;
    public int mRole = 2;
    public boolean mAudioMuted;
    public boolean mVideoMuted;

    public AVStreamPublishBean(String channelName) {
        mChannelName = channelName;
    }
}
