// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RTCRoomStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class RTCRoomStats {
    public double txAudioKBitRate;
    public double txVideoKBitRate;
    public double rxAudioKBitRate;
    public double rxVideoKBitRate;
    public int rtt;
    public long txBytes;
    public long rxBytes;
    public double cpuAppUsage;
    public double cpuTotalUsage;
    public float txLostrate;
    public float rxLostrate;
}
