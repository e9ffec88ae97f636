/*
 * Declares every operation that an engine wrapper implements and holds the only shared state here,
 * a list of activity-state callbacks. setActivityState pushes a state value to each callback in
 * the order they were registered. Channels and other code subscribe with addActivityStateCallback
 * and leave with removeActivityStateCallback. Everything else is left abstract for each engine.
 */
package com.midatec.omni;

import android.view.TextureView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The calls every RTC engine wrapper answers. It also keeps the app's activity state and tells the registered
 * callbacks, such as those of the engine's channels, when it changes.
 */
public abstract class BaseRtcEngine {

    public interface IActivityStateCallback {
        void onState(int state);
    }

    /**
     * Copy-on-write: dispatch iterates over a snapshot, so a callback may add or remove callbacks
     * while it is being called, and other threads may register at the same time, without a
     * ConcurrentModificationException.
     */
    private final List<IActivityStateCallback> mActivityStateCallbacks = new CopyOnWriteArrayList<>();

    public BaseRtcEngine() {
    }

    public void setObserver(RTCEngine.RtcEngineEventObserver observer) {
        // The wrapper keeps the observer it is given; nothing is held here.
    }

    /**
     * The state is passed on unchecked, and the method always returns 0, even when there are no
     * callbacks.
     */
    public int setActivityState(int state) {
        for (IActivityStateCallback callback : mActivityStateCallbacks) {
            callback.onState(state);
        }
        return 0;
    }

    public void addActivityStateCallback(IActivityStateCallback callback) {
        // Duplicates are kept, so a callback added twice runs twice for each state.
        mActivityStateCallbacks.add(callback);
    }

    public void removeActivityStateCallback(IActivityStateCallback callback) {
        // Removes only the first occurrence, so a callback added twice needs two removals.
        mActivityStateCallbacks.remove(callback);
    }

    public abstract int getEngineType();

    public abstract void setMediaAudioProcessListener(RTCEngine.IRTCMediaAudioProcess listener);

    public abstract void setPlayBackAudioObserver(RTCEngine.IRTCAudioObserver observer);

    public abstract int setRecordingAudioParameters(int sampleRate, int channels);

    public abstract int joinRoom();

    public abstract void leaveRoom();

    public abstract void destory();

    public abstract String getSdkVersion();

    public abstract int enableLocalVideo(String streamId, boolean isOn);

    public abstract int enableLocalAudio(String streamId, boolean enable);

    public abstract int setParams(String params);

    public abstract int muteLocalVideo(String streamId, boolean mute);

    public abstract int muteLocalAudio(String streamId, boolean mute);

    /**
     * Argument order here is stream id before the mute flag, as in muteRemoteAudio but unlike the
     * channel's muteRemoteVideo.
     */
    public abstract void muteRemoteVideo(long uid, String streamId, boolean mute);

    public abstract void muteRemoteAudio(long uid, String streamId, boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract int setupLocalVideo(View view);

    public abstract int setupLocalVideo(TextureView view);

    public abstract void setLocalRenderMode(RTCEngine.RTCVideoRenderMode renderMode);

    /**
     * There are two forms: this one returns nothing, while the form with channelId returns an int.
     */
    public abstract void setupRemoteVideo(View view, long uid, String streamId);

    public abstract int setupRemoteVideo(View view, long uid, String channelId, String streamId);

    public abstract void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId);

    /**
     * The second form adds an int mirror mode.
     */
    public abstract void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, int mirrorMode, String streamId);

    public abstract int getConnectionState();

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract View createRendererView();

    public abstract TextureView createTextureView();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void switchCamera();

    public abstract void setMirror(boolean isMirror);

    /**
     * Three overloads: one takes a preset bitrate from RTCEngineVideoBitrate, the others take raw
     * fps and bitrate, one of them also with horizontal mirroring of the encoded video.
     */
    public abstract void setVideoEncoderConfiguration(String streamId, int width, int height, RTCEngine.RTCEngineVideoBitrate bitrate, RTCEngine.RTC_ORIENTATION_MODE mode);

    public abstract void setVideoEncoderConfiguration(String streamId, int width, int height, int fps, int bitrate, RTCEngine.RTC_ORIENTATION_MODE mode);

    public abstract void setVideoEncoderConfiguration(String streamId, int width, int height, int fps, int bitrate, RTCEngine.RTC_ORIENTATION_MODE mode, boolean horEncodeMirrored);

    /**
     * muteVideo takes no stream id, while muteAudio does.
     */
    public abstract void muteVideo(boolean muting);

    public abstract void muteAudio(String streamId, boolean muting);

    public abstract void enableExternalVideo(boolean enable);

    public abstract void enableExternalAudio(boolean enable, int sampleRate, int channel);

    /**
     * The roomId overload below also names the room the user is in.
     */
    public abstract void setVolume(long uid, String streamId, int volume);

    public abstract void setVolume(long uid, String streamId, int volume, String roomId);

    /**
     * The result is the type that RTCChannel's constructor wraps for callers outside the package.
     */
    public abstract BaseRTCChannel createChannel(String channelId);

    public abstract int setRole(RTCEngine.RTCRole role);

    public abstract int setPreviewResolution(int width, int height);

    /**
     * The camera position travels as a plain int in both directions.
     */
    public abstract int setCameraPosition(int position);

    public abstract int getCameraPosition();

    /**
     * Takes the Ex listener from RTCEngine; setObserver takes the RtcEngineEventObserver.
     */
    public abstract void setListenerEx(RTCEngine.IRTCEngineEventListenerEx listenerEx);

    public abstract void setRemoteMirror(boolean enabled, String streamId);

    public abstract void enableLastmileProbeTest();

    public abstract void disableLastmileProbeTest();

    public abstract int disableVideo();

    public abstract void enableVideo();

    public abstract int setRemoteSubscribeFallbackOption(int option);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean muted);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean muted);

    public abstract int takeLocalViewSnapshot();

    public abstract int takeRemoteViewSnapshot(long uid, String streamId);

    /**
     * The level comes from RTCEngineLogLevel; the directory is given as a path string.
     */
    public abstract int setRtcEngineLog(String logDirPath, RTCEngine.RTCEngineLogLevel logLevel);

    public abstract int switchRoomWithToken(String token);

    public abstract boolean sendCustomVideoData(byte[] yuvIn, int format, int width, int height, int rotation);

    public abstract void setMediaVideoProcessListener(RTCEngine.IRTCMediaVideoProcess listener);

    public abstract void sendCustomPCMData(byte[] data);
}
