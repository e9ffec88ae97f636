// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: PauseResumeControlMediaType, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum PauseResumeControlMediaType {
    RTC_PAUSE_RESUME_CONTROL_AUDIO,
    RTC_PAUSE_RESUME_CONTROL_VIDEO
}
