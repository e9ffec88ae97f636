/*
 * Holds one local video sample for a user. It pairs sent bitrate and frame rate with their
 * targets, and adds encoded frame size, loss and round trip.
 */
package com.midatec.omni.log.bean;

public class LogVideoLocalStatistics {
    public long uid;
    public int sentBitrate;
    public int videoTargetBps;
    public int sentFrameRate;
    public int videoTargetFps;
    public int videoEncoded;
    public int mVideoLossRate;
    public int vRtt;
    public int encodedFrameWidth;
    public int encodedFrameHeight;
}
