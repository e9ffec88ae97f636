// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: ChannelProfile, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum ChannelProfile {
    CHANNEL_PROFILE_INTERACTIVE_PODCAST
}
