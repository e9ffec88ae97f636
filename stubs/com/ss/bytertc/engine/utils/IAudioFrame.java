// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: IAudioFrame, with only the members this project calls.
package com.ss.bytertc.engine.utils;

import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioSampleRate;
import java.nio.ByteBuffer;

public interface IAudioFrame {
    ByteBuffer getDataBuffer();

    int data_size();

    AudioChannel channel();

    long timestamp_us();

    AudioSampleRate sample_rate();
}
