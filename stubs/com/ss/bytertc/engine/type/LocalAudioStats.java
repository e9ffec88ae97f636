// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalAudioStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class LocalAudioStats {
    public float audioLossRate;
    public int rtt;
    public int numChannels;
    public int sentSampleRate;
    public float sendKBitrate;
}
