// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: NetworkQualityStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class NetworkQualityStats {
    public String uid;
    public int txQuality;
    public int rxQuality;
}
