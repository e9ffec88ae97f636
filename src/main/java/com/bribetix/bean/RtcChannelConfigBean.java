/*
 * Plain public fields for a join; both auto-subscribe flags stay true unless the caller clears
 * them.
 */
package com.bribetix.bean;

/**
 * What a caller passes to RtcChannelManager.joinChannel.
 */
public class RtcChannelConfigBean {

    public String mAppId;
    public long mChannelUid;
    public String mChannelToken;
    public String mRtmpUrl;
    public boolean mAutoSubscribeAudio = true;
    public boolean mAutoSubscribeVideo = true;
}
