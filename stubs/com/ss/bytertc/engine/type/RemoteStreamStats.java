// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteStreamStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class RemoteStreamStats {
    public String uid;
    public RemoteAudioStats audioStats = new RemoteAudioStats();
    public RemoteVideoStats videoStats = new RemoteVideoStats();
    public boolean isScreen;
}
