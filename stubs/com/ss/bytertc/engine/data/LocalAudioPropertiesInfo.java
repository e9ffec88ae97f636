// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalAudioPropertiesInfo, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class LocalAudioPropertiesInfo {
    public StreamIndex streamIndex = StreamIndex.STREAM_INDEX_MAIN;
    public AudioPropertiesInfo audioPropertiesInfo = new AudioPropertiesInfo();
}
