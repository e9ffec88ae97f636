/*
 * Holds one local audio sample for a user: loss rate, sent bitrate and round trip.
 */
package com.midatec.omni.log.bean;

public class LogAudioLocalStatistics {
    public long uid;
    public int audioLossRate;
    public int sentBitrate;
    public int aRtt;
}
