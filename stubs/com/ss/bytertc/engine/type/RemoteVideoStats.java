// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteVideoStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class RemoteVideoStats {
    public int decoderOutputFrameRate;
    public int height;
    public int width;
    public int rendererOutputFrameRate;
    public float videoLossRate;
    public float receivedKBitrate;
    public int rtt;
    public long e2eDelay;
    public int stallDuration;
    public int stallCount;
}
