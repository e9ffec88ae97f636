// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioPropertiesInfo, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class AudioPropertiesInfo {
    public int linearVolume;
}
