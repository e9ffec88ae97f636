/*
 * Holds one received-audio sample for a remote user. LogReport writes every field of it in one
 * record.
 */
package com.midatec.omni.log.bean;

public class LogAudioRemoteStatistics {
    public long uid;
    public int jitterBufferDelay;
    public int audioLossRate;
    public int receivedBitrate;
    public int aJitter;
    public int aDecodeDur;
    public int aRtt;
}
