/*
 * Holds one channel's join parameters and status as plain getters and setters, and reset returns
 * the model to a left, audience state between joins. setRole keeps the previous role in mLastRole,
 * and reset does the same before forcing audience, so getLastRole reports the role held just
 * before the latest change. Nothing here checks the codes; callers keep them in the documented
 * ranges.
 */
package com.bribetix.api;

/**
 * The properties and state of the local user in one channel. State: 0 new, 1 joining, 2 joined,
 * 3 left. Role: 1 broadcaster, 2 audience. Connection state: 1 disconnected, 2 connecting,
 * 3 connected, 5 failed.
 */
public class RtcChannelInfoModel {

    private final String mChannelName;
    /**
     * The source channel name and the relay flag are left alone by reset.
     */
    private String mSrcChannelName;
    private boolean mMediaRelay;
    private String mAppId;
    private String mToken;
    private long mUid;
    /**
     * Starts as audience (2), like mLastRole, so a new model reports audience as its earlier role.
     */
    private int mRole = 2;
    private int mLastRole = 2;
    /**
     * 0 for a new model; reset sets 3, so a reset model never reads as new again.
     */
    private int mState;
    /**
     * Starts as disconnected (1), the value that reset also restores.
     */
    private int mConnectState = 1;
    private boolean mRestRole;
    /**
     * Zero means not recorded; reset puts both timestamps back to zero.
     */
    private long mJoinChannelTimestamp;
    private long mJoinedChannelTimestamp;
    /**
     * Both default to true, and reset restores true, so a false set for one join does not carry
     * into the next.
     */
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeVideo = true;

    public RtcChannelInfoModel(String channelName) {
        mChannelName = channelName;
    }

    /**
     * Back to a left channel with the audience role; the channel's name and relay settings stay.
     */
    public void reset() {
        mAppId = null;
        mToken = null;
        mUid = 0;
        // The role is saved before audience is forced; resetting a broadcaster gives last role 1
        // and role 2.
        mLastRole = mRole;
        mRole = 2;
        // Left (3) rather than new (0).
        mState = 3;
        mConnectState = 1;
        mRestRole = false;
        mJoinChannelTimestamp = 0;
        mJoinedChannelTimestamp = 0;
        mAutoSubscribeAudio = true;
        mAutoSubscribeVideo = true;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getSrcChannelName() {
        return mSrcChannelName;
    }

    public void setSrcChannelName(String srcChannelName) {
        mSrcChannelName = srcChannelName;
    }

    public boolean isMediaRelay() {
        return mMediaRelay;
    }

    public void setMediaRelay(boolean mediaRelay) {
        mMediaRelay = mediaRelay;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public int getRole() {
        return mRole;
    }

    /** The role before the last change. */
    public int getLastRole() {
        return mLastRole;
    }

    public void setRole(int role) {
        // Setting the same role still overwrites the last role, so setRole(1) twice leaves last
        // role 1.
        mLastRole = mRole;
        mRole = role;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getConnectState() {
        return mConnectState;
    }

    public void setConnectState(int connectState) {
        mConnectState = connectState;
    }

    public boolean isRestRole() {
        return mRestRole;
    }

    public void setRestRole(boolean restRole) {
        mRestRole = restRole;
    }

    public long getJoinChannelTimestamp() {
        return mJoinChannelTimestamp;
    }

    public void setJoinChannelTimestamp(long joinChannelTimestamp) {
        mJoinChannelTimestamp = joinChannelTimestamp;
    }

    public void setJoinedChannelTimestamp(long joinedChannelTimestamp) {
        mJoinedChannelTimestamp = joinedChannelTimestamp;
    }

    public boolean isAutoSubscribeAudio() {
        return mAutoSubscribeAudio;
    }

    public boolean isAutoSubscribeVideo() {
        return mAutoSubscribeVideo;
    }

    public void setAutoSubscribeAudio(boolean autoSubscribeAudio) {
        mAutoSubscribeAudio = autoSubscribeAudio;
    }

    public void setAutoSubscribeVideo(boolean autoSubscribeVideo) {
        mAutoSubscribeVideo = autoSubscribeVideo;
    }
}
