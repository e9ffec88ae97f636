// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioPropertiesConfig, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class AudioPropertiesConfig {
    public final int interval;

    public AudioPropertiesConfig(int interval) {
        this.interval = interval;
    }
}
