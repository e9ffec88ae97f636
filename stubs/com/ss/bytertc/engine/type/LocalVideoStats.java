// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalVideoStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class LocalVideoStats {
    public int inputFrameRate;
    public float sentKBitrate;
    public int sentFrameRate;
    public int encodedBitrate;
    public int encodedFrameWidth;
    public int encodedFrameHeight;
    public float videoLossRate;
    public int rtt;
    public int encoderOutputFrameRate;
}
