// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalStreamStats, with only the members this project calls.
package com.ss.bytertc.engine.type;

public class LocalStreamStats {
    public LocalAudioStats audioStats = new LocalAudioStats();
    public LocalVideoStats videoStats = new LocalVideoStats();
    public boolean isScreen;
}
