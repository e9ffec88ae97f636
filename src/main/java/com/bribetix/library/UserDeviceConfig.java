/*
 * Identifies a device by channel, uid and device id. Whether it is in use is fixed when the config
 * is built, while the default flag can still change through its setter.
 */
package com.bribetix.library;

/**
 * One audio or video device of a user in a channel.
 */
public class UserDeviceConfig {

    private final String mChannelName;
    private final long mUid;
    private final String mDeviceId;
    /**
     * Final, so turning a device's use on or off means building a new config.
     */
    private final boolean mUse;
    private boolean mDefaultDevice;
    private int mDeviceType;

    public UserDeviceConfig(String channelName, long uid, String deviceId) {
        // The short constructor marks the device as in use and not the default one.
        this(channelName, uid, deviceId, true, false);
    }

    public UserDeviceConfig(String channelName, long uid, String deviceId, boolean use, boolean defaultDevice) {
        mChannelName = channelName;
        mUid = uid;
        mDeviceId = deviceId;
        mUse = use;
        mDefaultDevice = defaultDevice;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public long getUid() {
        return mUid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public boolean isUse() {
        return mUse;
    }

    public void setDefaultDevice(boolean defaultDevice) {
        mDefaultDevice = defaultDevice;
    }
}
