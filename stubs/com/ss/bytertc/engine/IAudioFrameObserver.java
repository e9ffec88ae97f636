// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: IAudioFrameObserver, with only the members this project calls.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.utils.IAudioFrame;

public interface IAudioFrameObserver {
    void onRecordAudioFrame(IAudioFrame frame);

    void onPlaybackAudioFrame(IAudioFrame frame);

    void onRemoteUserAudioFrame(RemoteStreamKey key, IAudioFrame frame);

    void onMixedAudioFrame(IAudioFrame frame);
}
