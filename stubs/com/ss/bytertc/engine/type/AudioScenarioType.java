// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioScenarioType, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum AudioScenarioType {
    AUDIO_SCENARIO_MUSIC,
    AUDIO_SCENARIO_COMMUNICATION,
    AUDIO_SCENARIO_GAME_STREAMING
}
