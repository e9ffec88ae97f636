// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioFormat, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class AudioFormat {
    public final AudioSampleRate sampleRate;
    public final AudioChannel channel;

    public AudioFormat(AudioSampleRate sampleRate, AudioChannel channel) {
        this.sampleRate = sampleRate;
        this.channel = channel;
    }
}
