// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteAudioStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class RemoteAudioStats {
    public float audioLossRate;
    public int jitterBufferDelay;
    public int rtt;
    public int numChannels;
    public int receivedSampleRate;
    public float receivedKBitrate;
    public long e2eDelay;
    public int decDuration;
    public int stallDuration;
    public int stallCount;
}
