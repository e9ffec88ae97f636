/*
 * Holds one received-video sample. LogReport writes its size and rate fields and its transport
 * fields in separate records.
 */
package com.midatec.omni.log.bean;

public class LogVideoRemoteStatistics {
    public long uid;
    public int decoderOutputFrameRate;
    public int width;
    public int height;
    public int rendererOutputFrameRate;
    public int receivedBitrate;
    public int delay;
    public int packetLossRate;
    public int vRtt;
}
