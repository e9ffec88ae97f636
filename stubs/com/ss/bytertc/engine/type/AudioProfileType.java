// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioProfileType, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum AudioProfileType {
    AUDIO_PROFILE_DEFAULT,
    AUDIO_PROFILE_STANDARD,
    AUDIO_PROFILE_STANDARD_STEREO,
    AUDIO_PROFILE_HD_MONO,
    AUDIO_PROFILE_HD
}
