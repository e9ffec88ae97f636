// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: the engine object, with only the
// members this project calls. It sends and receives no media: capture start and stop report the local video and audio
// state to the handler, rooms come from createRTCRoom, snapshots return a blank bitmap of the render view's size, and
// the settings calls are accepted and have nothing to act on. Audio capture start hands the registered audio frame
// observer a first 10 ms frame of silence in the format of the enabled record callback, if that callback is enabled.
package com.ss.bytertc.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.LocalAudioStreamError;
import com.ss.bytertc.engine.data.LocalAudioStreamState;
import com.ss.bytertc.engine.data.MirrorType;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoOrientation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioProfileType;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.SubscribeFallbackOptions;
import com.ss.bytertc.engine.utils.IAudioFrame;
import com.ss.bytertc.engine.video.ISnapshotResultCallback;
import com.ss.bytertc.engine.video.VideoCaptureConfig;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class RTCVideo {
    private static RTCVideo sInstance;

    final IRTCVideoEventHandler handler;
    final List<RTCRoom> rooms = new ArrayList<>();
    private final Map<String, VideoCanvas> canvases = new HashMap<>();
    private final Map<AudioFrameCallbackMethod, AudioFormat> frameCallbacks = new HashMap<>();
    private IAudioFrameObserver frameObserver;
    private long taskId;

    private RTCVideo(IRTCVideoEventHandler handler) {
        this.handler = handler;
    }

    /**
     * All four arguments besides the handler are ignored here; the real engine uses the app ID to
     * identify the application when it creates the engine.
     */
    public static RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler, Object eglContext, JSONObject parameters) {
        sInstance = new RTCVideo(handler);
        return sInstance;
    }

    public static void destroyRTCVideo() {
        if (sInstance != null) {
            for (RTCRoom room : new ArrayList<>(sInstance.rooms)) {
                room.destroy();
            }
            sInstance = null;
        }
    }

    /**
     * Returns a fixed string in this stub, unlike the real engine, which returns its own SDK
     * version string.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    public RTCRoom createRTCRoom(String roomId) {
        RTCRoom room = new RTCRoom(this, roomId);
        rooms.add(room);
        return room;
    }

    public void startVideoCapture() {
        handler.onLocalVideoStateChanged(StreamIndex.STREAM_INDEX_MAIN, LocalVideoStreamState.LOCAL_VIDEO_STREAM_STATE_RECORDING, LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_OK);
    }

    public void stopVideoCapture() {
        handler.onLocalVideoStateChanged(StreamIndex.STREAM_INDEX_MAIN, LocalVideoStreamState.LOCAL_VIDEO_STREAM_STATE_STOPPED, LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_OK);
    }

    public void startAudioCapture() {
        handler.onLocalAudioStateChanged(LocalAudioStreamState.LOCAL_AUDIO_STREAM_STATE_RECORDING, LocalAudioStreamError.LOCAL_AUDIO_STREAM_ERROR_OK);
        AudioFormat format = frameCallbacks.get(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD);
        if (format != null && frameObserver != null) {
            frameObserver.onRecordAudioFrame(silence(format));
        }
    }

    // 10 ms of silence in the format; an automatic rate or channel count is the engine's own, 48 kHz mono.
    private static IAudioFrame silence(AudioFormat format) {
        AudioSampleRate rate = format.sampleRate == AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO ? AudioSampleRate.AUDIO_SAMPLE_RATE_48000 : format.sampleRate;
        AudioChannel channel = format.channel == AudioChannel.AUDIO_CHANNEL_AUTO ? AudioChannel.AUDIO_CHANNEL_MONO : format.channel;
        ByteBuffer data = ByteBuffer.allocate(rate.value() / 100 * channel.value() * 2);
        long timestampUs = System.currentTimeMillis() * 1000;
        return new IAudioFrame() {
            public ByteBuffer getDataBuffer() {
                return data;
            }

            public int data_size() {
                return data.capacity();
            }

            public AudioChannel channel() {
                return channel;
            }

            public long timestamp_us() {
                return timestampUs;
            }

            public AudioSampleRate sample_rate() {
                return rate;
            }
        };
    }

    public void stopAudioCapture() {
        handler.onLocalAudioStateChanged(LocalAudioStreamState.LOCAL_AUDIO_STREAM_STATE_STOPPED, LocalAudioStreamError.LOCAL_AUDIO_STREAM_ERROR_OK);
    }

    public int setLocalVideoCanvas(StreamIndex index, VideoCanvas canvas) {
        canvases.put(String.valueOf(index), canvas);
        return 0;
    }

    /**
     * The background color argument is ignored and only the render mode is stored, whereas the
     * real engine also applies the background color to the local view.
     */
    public void updateLocalVideoCanvas(StreamIndex index, int renderMode, int backgroundColor) {
        VideoCanvas canvas = canvases.get(String.valueOf(index));
        if (canvas != null) {
            canvas.renderMode = renderMode;
        }
    }

    public void setRemoteVideoCanvas(RemoteStreamKey key, VideoCanvas canvas) {
        canvases.put(key(key), canvas);
    }

    /**
     * As with the local canvas, the background color is ignored here, while the real engine
     * applies it to the remote view.
     */
    public void updateRemoteStreamVideoCanvas(RemoteStreamKey key, int renderMode, int backgroundColor) {
        VideoCanvas canvas = canvases.get(key(key));
        if (canvas != null) {
            canvas.renderMode = renderMode;
        }
    }

    public long takeLocalSnapshot(StreamIndex index, ISnapshotResultCallback callback) {
        Bitmap bitmap = snapshot(canvases.get(String.valueOf(index)));
        callback.onTakeLocalSnapshotResult(++taskId, index, bitmap, bitmap == null ? -1 : 0);
        return taskId;
    }

    public long takeRemoteSnapshot(RemoteStreamKey key, ISnapshotResultCallback callback) {
        Bitmap bitmap = snapshot(canvases.get(key(key)));
        callback.onTakeRemoteSnapshotResult(++taskId, key, bitmap, bitmap == null ? -1 : 0);
        return taskId;
    }

    private static Bitmap snapshot(VideoCanvas canvas) {
        View view = canvas == null ? null : canvas.renderView;
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static String key(RemoteStreamKey key) {
        return key.getRoomId() + "/" + key.getUserId() + "/" + key.getStreamIndex();
    }

    /**
     * Empty in this stub, so no local or remote audio volume reports ever reach the handlers,
     * unlike the real engine, which reports them periodically at the configured interval.
     */
    public void enableAudioPropertiesReport(AudioPropertiesConfig config) {
    }

    public int setVideoCaptureConfig(VideoCaptureConfig config) {
        return 0;
    }

    public void setVideoEncoderConfig(VideoEncoderConfig config) {
    }

    public void enableAudioFrameCallback(AudioFrameCallbackMethod method, AudioFormat format) {
        frameCallbacks.put(method, format);
    }

    public void disableAudioFrameCallback(AudioFrameCallbackMethod method) {
        frameCallbacks.remove(method);
    }

    public void registerAudioFrameObserver(IAudioFrameObserver observer) {
        frameObserver = observer;
    }

    public void setAudioProfile(AudioProfileType type) {
    }

    public void setAudioScenario(AudioScenarioType type) {
    }

    public void switchCamera(CameraId cameraId) {
    }

    public void setLocalVideoMirrorType(MirrorType type) {
    }

    public void setVideoOrientation(VideoOrientation orientation) {
    }

    public void setVideoSourceType(StreamIndex index, VideoSourceType type) {
    }

    public void setAudioSourceType(AudioSourceType type) {
    }

    public void setRemoteAudioPlaybackVolume(String roomId, String uid, int volume) {
    }

    public void setSubscribeFallbackOption(SubscribeFallbackOptions option) {
    }
}
