// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: the engine's event handler, with only
// the callbacks this project overrides, each empty until overridden.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.SysStats;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioStreamError;
import com.ss.bytertc.engine.data.LocalAudioStreamState;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;

public abstract class IRTCVideoEventHandler {
    public void onSysStats(SysStats stats) {
    }

    public void onRemoteVideoSizeChanged(RemoteStreamKey key, VideoFrameInfo info) {
    }

    public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey key, VideoFrameInfo info) {
    }

    public void onFirstRemoteAudioFrame(RemoteStreamKey key) {
    }

    public void onError(int err) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] infos) {
    }

    public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] infos, int totalRemoteVolume) {
    }

    public void onRemoteVideoStateChanged(RemoteStreamKey key, RemoteVideoState state, RemoteVideoStateChangeReason reason) {
    }

    public void onRemoteAudioStateChanged(RemoteStreamKey key, RemoteAudioState state, RemoteAudioStateChangeReason reason) {
    }

    public void onLocalVideoSizeChanged(StreamIndex index, VideoFrameInfo info) {
    }

    public void onLocalVideoStateChanged(StreamIndex index, LocalVideoStreamState state, LocalVideoStreamError error) {
    }

    public void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error) {
    }
}
