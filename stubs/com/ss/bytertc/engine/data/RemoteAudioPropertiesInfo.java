// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteAudioPropertiesInfo, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class RemoteAudioPropertiesInfo {
    public RemoteStreamKey streamKey;
    public AudioPropertiesInfo audioPropertiesInfo = new AudioPropertiesInfo();
}
