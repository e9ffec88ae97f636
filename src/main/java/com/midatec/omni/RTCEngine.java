/*
 * Enums that carry an explicit number expose it through getValue; the others have only a name and
 * an ordinal. The stats and audio holders have no constructors or checks, so every field reads
 * zero or null until it is filled. Most interfaces match the parameter of a setter in
 * BaseRtcEngine or BaseRTCChannel, such as setMediaAudioProcessListener for IRTCMediaAudioProcess.
 * Every listener and observer method defaults to empty.
 */
package com.midatec.omni;

import android.graphics.Bitmap;

import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;

/**
 * The engine-neutral types of the RTC wrappers: engine type, roles, codes and modes, the statistics and audio data
 * handed to callers, and the listener and observer interfaces. Listener methods do nothing unless overridden.
 */
public class RTCEngine {

    public enum EngineType {
        /**
         * 1 is the int form, the type that getEngineType and onEngineCreateError's engineType
         * parameter use.
         */
        VOLC(1);

        private final int value;

        EngineType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Passed to setRole on the engine and on channels.
     */
    public enum RTCRole {
        RTCRoleBroadcaster,
        RTCRoleAudience
    }

    /**
     * Delivered through the didOccurError events of the engine and channel listeners.
     */
    public enum RTCEngineErrorCode {
        RTCEngineErrorCodeInvalidToken,
        RTCEngineErrorCodeTokenExpired,
        RTC_ERR_PUBLISH_FAILED
    }

    public enum RTCVideoRenderMode {
        /**
         * The values 1 and 2 are fixed apart from the ordinals 0 and 1, so reordering the
         * constants keeps getValue stable.
         */
        RTCVideoRenderModeHidden(1),
        RTCVideoRenderModeFit(2);

        private final int value;

        RTCVideoRenderMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Preset bitrates in kbps.
     */
    public enum RTCEngineVideoBitrate {
        /**
         * Chosen by the preset overload of setVideoEncoderConfiguration; _500 gives getValue 500.
         */
        RTCEngineVideoBitrate_200(200),
        RTCEngineVideoBitrate_500(500),
        RTCEngineVideoBitrate_1000(1000);

        private final int value;

        RTCEngineVideoBitrate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * No explicit numbers: any code that uses ordinal() sees a change if the constants are
     * reordered.
     */
    public enum RTC_ORIENTATION_MODE {
        RTC_ORIENTATION_MODE_ADAPTIVE,
        RTC_ORIENTATION_MODE_FIXED_LANDSCAPE,
        RTC_ORIENTATION_MODE_FIXED_PORTRAIT
    }

    /**
     * Given to setRtcEngineLog together with a log directory.
     */
    public enum RTCEngineLogLevel {
        RTCEngineLogLevelInfo,
        RTCEngineLogLevelWarning,
        RTCEngineLogLevelError
    }

    /**
     * Byte totals are ints, bit rates and CPU usage are doubles, and loss rates are floats.
     */
    public static class ReportRtcStats {
        public int txAudioBytes;
        public int txVideoBytes;
        public int rxAudioBytes;
        public int rxVideoBytes;
        public double txAudioKBitRate;
        public double txVideoKBitRate;
        public double rxAudioKBitRate;
        public double rxVideoKBitRate;
        public double cpuAppUsage;
        public double cpuTotalUsage;
        public float txPacketsLostRate;
        public float rxPacketsLostRate;
        public int gateWayRtt;
    }

    /**
     * The uid is an int here but a long in the remote stats.
     */
    public static class RTCAudioStats {
        public int uid;
        public String streamId;
        public int audioLossRate;
        public int networkTransportDelay;
        public int jitterBufferDelay;
    }

    /**
     * The local stats carry a stream id, while the remote audio stats don't.
     */
    public static class LocalVideoStats {
        public String streamId;
        public int captureFrameRate;
        public int sentBitrate;
        public int sentFrameRate;
        public int targetBitrate;
        public int targetFrameRate;
        public int encodedBitrate;
        public int encodedFrameWidth;
        public int encodedFrameHeight;
        public int packetLossRate;
        public int rtt;
    }

    public static class LocalAudioStats {
        public String streamId;
        public int numChannels;
        public int sentSampleRate;
        public int sentBitrate;
        public int txPacketLossRate;
        public int rtt;
    }

    public static class RemoteVideoStats {
        public long uid;
        public String streamId;
        public int decoderOutputFrameRate;
        public int width;
        public int height;
        public int rendererOutputFrameRate;
        public int packetLossRate;
        public int receivedBitrate;
        public int rtt;
    }

    public static class RemoteAudioStats {
        public long uid;
        public int audioLossRate;
        public int numChannels;
        public int receivedSampleRate;
        public int receivedBitrate;
        public int rtt;
    }

    /**
     * Captured and rendered audio share this holder. Playback uses RTCPlayBackAudioFrame, a
     * distinct type with the same fields, so one can't be passed as the other.
     */
    public static class RTCAudioData {
        public byte[] buffer;
        public int bufferLength;
        public int bytesPerSample;
        public int channels;
        public long renderTimeMs;
        public int samplesPerSec;
        public int samples;
    }

    public static class RTCPlayBackAudioFrame {
        public byte[] buffer;
        public int bufferLength;
        public int bytesPerSample;
        public int channels;
        public long renderTimeMs;
        public int samplesPerSec;
        public int samples;
    }

    /**
     * No defaults: an implementation must provide both methods. It is set through
     * setMediaAudioProcessListener.
     */
    public interface IRTCMediaAudioProcess {
        void didCapturedAuidoData(RTCAudioData audioData);

        /**
         * Rendered audio carries the uid it came from.
         */
        void didRenderAudioData(long uid, RTCAudioData audioData);
    }

    /**
     * Set through setPlayBackAudioObserver.
     */
    public interface IRTCAudioObserver {
        void onPlaybackAudioData(RTCPlayBackAudioFrame audioFrame);
    }

    /**
     * Declares no methods; setMediaVideoProcessListener takes it.
     */
    public interface IRTCMediaVideoProcess {
    }

    /**
     * Given to BaseRtcEngine.setObserver; every method defaults to empty, so an implementer
     * overrides only the events it wants.
     */
    public interface RtcEngineEventObserver {
        default void onEngineCreateError(int engineType, String message) {
        }

        default void onEngineChangeNotify() {
        }

        default void onLeaveChannel() {
        }

        default void didOfflineOfUid(long uid, int reason) {
        }

        default void onPublishAudioStateChanged(int oldState, int newState) {
        }

        default void onPublishVideoStateChanged(int oldState, int newState) {
        }

        default void onSubscribeAudioStateChanged(int uid, int oldState, int newState) {
        }

        default void onSubscribeVideoStateChanged(int uid, int oldState, int newState) {
        }

        /**
         * The local audio and video state events pass state and error as plain ints.
         */
        default void onLocalAudioStateChanged(int state, int error) {
        }

        default void onLocalVideoStateChanged(int state, int error) {
        }

        /**
         * The capture size comes as width and height here, plus a stream id in the Ex listener.
         */
        default void onCaptureVideoSize(int width, int height) {
        }

        default void onVideoBufferingStateChanged(long uid, int state, long time) {
        }

        default void onNetworkQuality(long uid, int txQuality, int rxQuality) {
        }

        /**
         * The speaker volume carries its room id here.
         */
        default void reportAudioVolumeOfSpeaker(String roomId, long uid, int volume) {
        }

        default void onAudioStats(RTCAudioStats stats) {
        }

        default void onLocalAudioStats(RTCEngine.LocalAudioStats stats) {
        }

        default void onLocalVideoStats(RTCEngine.LocalVideoStats stats) {
        }

        default void onRemoteAudioStats(RTCEngine.RemoteAudioStats stats) {
        }

        default void onRemoteVideoStats(RTCEngine.RemoteVideoStats stats) {
        }

        /**
         * The snapshot events carry only the Bitmap, plus the uid for remote ones.
         */
        default void onTakeLocalViewSnapshot(Bitmap bitmap) {
        }

        default void onTakeRemoteViewSnapshot(long uid, Bitmap bitmap) {
        }
    }

    /**
     * The basic engine listener: no stream ids, and every uid is a long.
     */
    public interface IRtcEngineEventListener {
        /**
         * An override must match localUserJoindWithUid and remoteUserJoinWitnUid letter for
         * letter, or it only adds a new method and the default stays in effect.
         */
        default void localUserJoindWithUid(long uid) {
        }

        default void remoteUserJoinWitnUid(long uid) {
        }

        default void didOfflineOfUid(long uid) {
        }

        default void didAudioMuted(long uid, boolean muted) {
        }

        default void didVideoMuted(long uid, boolean muted) {
        }

        default void didOccurError(RTCEngineErrorCode code) {
        }

        /**
         * The connection events take RTCConnectionStateType and RtcConnectReason from the listener
         * package.
         */
        default void connectionChangedToState(RTCConnectionStateType state, RtcConnectReason reason) {
        }

        default void onRemoteVideoStateChanged(long uid, int state) {
        }

        default void remotefirstAudioRecvWithUid(long uid) {
        }

        default void remotefirstVideoRecvWithUid(long uid) {
        }

        default void reportAudioVolumeOfSpeaker(long uid, int volume) {
        }

        default void reportRtcStats(ReportRtcStats stats) {
        }
    }

    /**
     * Set through setListenerEx. It adds stream ids, enable events, engine change and leave
     * events, and snapshots to the basic listener's events.
     */
    public interface IRTCEngineEventListenerEx {
        default void localUserJoindWithUid(long uid) {
        }

        default void remoteUserJoinWitnUid(long uid) {
        }

        default void didOfflineOfUid(long uid) {
        }

        default void onLeaveChannel() {
        }

        /**
         * onEngineChangeNotify and onLeaveChannel here mirror the observer's events of the same
         * names.
         */
        default void onEngineChangeNotify() {
        }

        default void didAudioMuted(long uid, String streamId, boolean muted) {
        }

        default void didVideoMuted(long uid, boolean muted, String streamId) {
        }

        default void onUserEnableAudio(long uid, String streamId, boolean enabled) {
        }

        default void onUserEnableVideo(long uid, String streamId, boolean enabled) {
        }

        default void didOccurError(RTCEngineErrorCode code) {
        }

        default void connectionChangedToState(RTCConnectionStateType state, RtcConnectReason reason) {
        }

        /**
         * Publish audio puts the stream id first and publish video puts it last. The subscribe
         * pair differs the same way: the stream id comes before the states for audio and after
         * them for video.
         */
        default void onPublishAudioStateChanged(String streamId, int oldState, int newState) {
        }

        default void onPublishVideoStateChanged(int oldState, int newState, String streamId) {
        }

        default void onSubscribeAudioStateChanged(int uid, String streamId, int oldState, int newState) {
        }

        default void onSubscribeVideoStateChanged(int uid, int oldState, int newState, String streamId) {
        }

        default void onLocalAudioStateChanged(int state, int error) {
        }

        /**
         * The local video state adds a stream id; the local audio state doesn't.
         */
        default void onLocalVideoStateChanged(int state, int error, String streamId) {
        }

        default void onCaptureVideoSize(int width, int height, String streamId) {
        }

        default void onRemoteVideoStateChanged(long uid, int state, String streamId) {
        }

        default void onVideoBufferingStateChanged(long uid, int state, long time, String streamId) {
        }

        default void remotefirstAudioRecvWithUid(long uid, String streamId) {
        }

        default void remotefirstVideoRecvWithUid(long uid, String streamId) {
        }

        default void onNetworkQuality(long uid, int txQuality, int rxQuality) {
        }

        /**
         * There are two volume forms, one also naming the room; override whichever one the engine
         * calls, or both.
         */
        default void reportAudioVolumeOfSpeaker(long uid, String streamId, int volume) {
        }

        default void reportAudioVolumeOfSpeaker(String roomId, long uid, String streamId, int volume) {
        }

        default void reportRtcStats(ReportRtcStats stats) {
        }

        default void onAudioStats(RTCAudioStats stats) {
        }

        default void onLocalAudioStats(RTCEngine.LocalAudioStats stats) {
        }

        default void onLocalVideoStats(RTCEngine.LocalVideoStats stats) {
        }

        default void onRemoteAudioStats(RTCEngine.RemoteAudioStats stats) {
        }

        default void onRemoteVideoStats(RTCEngine.RemoteVideoStats stats) {
        }

        /**
         * The Ex snapshot events add the stream id after the Bitmap.
         */
        default void onTakeLocalViewSnapshot(Bitmap bitmap, String streamId) {
        }

        default void onTakeRemoteViewSnapshot(long uid, Bitmap bitmap, String streamId) {
        }
    }
}
