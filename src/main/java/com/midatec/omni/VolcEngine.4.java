package com.midatec.omni;
import android.content.Context;
import com.midatec.omni.log.LOGErrorCode;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.IAudioFrameObserver;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoEncoderConfig;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.utils.IAudioFrame;
import com.ss.bytertc.engine.video.VideoCaptureConfig;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class VolcEngine extends BaseRtcEngine {
    private AppLifecycleObserver mAppLifecycleObserver;
    private VolumeChangeManager mVolumeChangeManager;
    private boolean mCameraDisconnect = false;

    private RTCEngine.IRTCMediaAudioProcess mediaAudioProcessListener = null;
    private RTCEngine.IRTCAudioObserver mediaAudioObserver = null;
    private AudioFormat mAudioFormat;

    private String mRoomid = "";
    private String mPlanId = "";
    private long mJoinRoomStartTime = 0;

    private boolean mPublishVideo = true;
    private boolean mPublishAudio = true;
    private boolean mDefaultMuteAllVideoStream = false;
    private boolean mDefaultMuteAllAudioStream = false;
    private int mPublishAudioState = 1;
    private int mPublishVideoState = 1;

    private String mOrignId = "default";
    private final Map<String, String> mUserInfoMap = new HashMap<>();
    private RTCEngine.RTCRole mCurrentRole = RTCEngine.RTCRole.RTCRoleAudience;
    private boolean isJoinedRoom = false;
    /**
     * Each map is synchronized on its own. An update that touches two of them is not atomic as a
     * whole.
     */
    private Map<String, String> mUid2StreamIdMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mStreamId2UidMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Integer> mStreamId2TypeMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * SDK 基本信息
     */
    private Context mContext;
    private String mAppId;
    private String mToken;
    private RTCEngine.IRtcEngineEventListener mListener;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;
    private long mUserid;
    protected RTCEngine.RtcEngineEventObserver mObserver;
    private LogReport mLogReport;

    public static class SysInfo {
        public int cpuAppUsage = 0;
        public int cpuTotalUsage = 0;
        public int memoryUsage = 0;
        public double memoryRatio = 0;
        public double totalMemoryRatio = 0;
    }

    private final SysInfo mSysStats = new SysInfo();
    private RTCRoom mRTCRoom;
    private RTCVideo mRTCVideo;

    /**
     * Returns the shared mutable instance, so callers see later updates and can change it.
     */
    public SysInfo getSysStats() {
        return mSysStats;
    }

    public VolcEngine(Context context, String appId, RTCEngine.IRtcEngineEventListener listener, RTCEngine.IRTCEngineEventListenerEx listenerEx, String token,
                      String roomid, long uid, String planId, LogReport logReport) {
        mContext = context;
        this.mAppId = appId;
        this.mListener = listener;
        this.mListenerEx = listenerEx;
        this.mToken = token;
        this.mRoomid = roomid;
        this.mUserid = uid;
        this.mPlanId = planId;

        this.mLogReport = logReport;

        mAppLifecycleObserver = new AppLifecycleObserver(mContext, mAppStateListener);
        // The volume manager exists only with a non-null context. destory checks for null before
        // unregistering.
        if (mContext != null) {
            this.mVolumeChangeManager = new VolumeChangeManager(mContext.getApplicationContext());
        }

        mRTCVideo = RTCVideo.createRTCVideo(context, mAppId, mRTCVideoEventHandler, context, null);

        // 启用提示用户说话音量的回调，并设置 audioReportInterval 为 300 毫秒
        AudioPropertiesConfig audioConfig = new AudioPropertiesConfig(300);
        mRTCVideo.enableAudioPropertiesReport(audioConfig);
        Logger.i("VolcEngine", "VolcEngine init  -> RTCVideo.createRTCVideo");

        // Capture and encoder share the 15 fps frame rate. The encoder size is smaller than the
        // 640x480 capture.
        VideoCaptureConfig videoCaptureConfig = new VideoCaptureConfig(640, 480, 15);
        mRTCVideo.setVideoCaptureConfig(videoCaptureConfig);
        VideoEncoderConfig videoEncoderConfig = new VideoEncoderConfig(240, 320, 15, 160, 0);
        mRTCVideo.setVideoEncoderConfig(videoEncoderConfig);

        // The room is created once, here, with the room id given at construction.
        mRTCRoom = mRTCVideo.createRTCRoom(mRoomid);
        mRTCRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);
    }

    @Override
    public int getEngineType() {
        Logger.i("VolcEngine", "VolcEngine getEngineType  -> RTCEngine.EngineType.VOLC:" + RTCEngine.EngineType.VOLC.getValue());
        return RTCEngine.EngineType.VOLC.getValue();
    }

    /**
     * Each handler copies the frame into a new array and drops it when its listener is null. Mixed
     * frames are always ignored.
     */
    final IAudioFrameObserver iAudioFrameObserver = new IAudioFrameObserver() {
        @Override
        public void onRecordAudioFrame(IAudioFrame iAudioFrame) {
            if (mediaAudioProcessListener != null) {
                RTCEngine.RTCAudioData audioData = new RTCEngine.RTCAudioData();
                byte[] recordBuffer = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(recordBuffer);
                audioData.buffer = recordBuffer;
                audioData.bufferLength = iAudioFrame.data_size();
                // Always reported as 2 bytes (16-bit) whatever format was requested. bufferLength
                // comes from data_size(), not from the copied array's length.
                audioData.bytesPerSample = 2;
                audioData.channels = iAudioFrame.channel().value();
                audioData.renderTimeMs = iAudioFrame.timestamp_us();
                audioData.samplesPerSec = iAudioFrame.sample_rate().value();
                // Frames are treated as 10 ms long, so the sample count is the rate divided by
                // 100. For example, 16000 Hz gives 160 samples per channel.
                audioData.samples = audioData.samplesPerSec / 100;
                mediaAudioProcessListener.didCapturedAuidoData(audioData);
            }
        }

        @Override
        public void onPlaybackAudioFrame(IAudioFrame iAudioFrame) {
            if (mediaAudioObserver != null) {
                RTCEngine.RTCPlayBackAudioFrame audioFrame = new RTCEngine.RTCPlayBackAudioFrame();
                byte[] mixAudioData = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(mixAudioData);
                audioFrame.buffer = mixAudioData;
                audioFrame.bufferLength = iAudioFrame.data_size();
                audioFrame.bytesPerSample = 2;
                audioFrame.channels = iAudioFrame.channel().value();
                audioFrame.renderTimeMs = iAudioFrame.timestamp_us();
                audioFrame.samplesPerSec = iAudioFrame.sample_rate().value();
                audioFrame.samples = audioFrame.samplesPerSec / 100;
                mediaAudioObserver.onPlaybackAudioData(audioFrame);
            }
        }

        @Override
        public void onRemoteUserAudioFrame(RemoteStreamKey remoteStreamKey, IAudioFrame iAudioFrame) {
            if (mediaAudioProcessListener != null) {
                long uid = parseUserId(remoteStreamKey.getUserId());
                RTCEngine.RTCAudioData audioData = new RTCEngine.RTCAudioData();
                byte[] audioBuffer = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(audioBuffer);
                audioData.buffer = audioBuffer;
                audioData.bufferLength = iAudioFrame.data_size();
                audioData.bytesPerSample = 2;
                audioData.channels = iAudioFrame.channel().value();
                audioData.renderTimeMs = iAudioFrame.timestamp_us();
                audioData.samplesPerSec = iAudioFrame.sample_rate().value();
                audioData.samples = audioData.samplesPerSec / 100;
                mediaAudioProcessListener.didRenderAudioData(uid, audioData);
            }
        }

        @Override
        public void onMixedAudioFrame(IAudioFrame iAudioFrame) {
        }
    };

    @Override
    public void setMediaAudioProcessListener(RTCEngine.IRTCMediaAudioProcess listener) {
        Logger.i("VolcEngine setMediaAudioProcessListener");
        this.mediaAudioProcessListener = listener;

        if (mediaAudioProcessListener == null) {
            // Only the record and remote-user paths belong to this listener. Playback is left to
            // setPlayBackAudioObserver.
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD);
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER);
        }

        // One observer instance serves record, remote-user and playback paths. It is unregistered
        // only when both the process listener and the playback observer are null, otherwise the
        // other path would stop.
        if (mediaAudioProcessListener == null && mediaAudioObserver == null) {
            mRTCVideo.registerAudioFrameObserver(null);
        } else {
            // If only the playback observer is set, this branch still re-enables the remote-user
            // callback, and possibly the record callback, just disabled above. Those frames are
            // then dropped by the handlers because the process listener is null.
            AudioFormat audioFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO, AudioChannel.AUDIO_CHANNEL_AUTO);
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER, audioFormat);
            // A format stored by setRecordingAudioParameters takes precedence. The 16 kHz mono
            // default is applied only when none was set, so calling this later does not overwrite
            // a custom record format.
            if (mAudioFormat == null) {
                AudioFormat recordFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_16000, AudioChannel.AUDIO_CHANNEL_MONO);
                mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD, recordFormat);
            }
            mRTCVideo.registerAudioFrameObserver(iAudioFrameObserver);
        }
    }

    @Override
    public void setPlayBackAudioObserver(RTCEngine.IRTCAudioObserver observer) {
        Logger.i("VolcEngine setPlayBackAudioObserver");
        this.mediaAudioObserver = observer;

        if (mediaAudioObserver == null) {
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_PLAYBACK);
        }

        if (mediaAudioProcessListener == null && mediaAudioObserver == null) {
            mRTCVideo.registerAudioFrameObserver(null);
        } else {
            // Playback frames are always requested as 16 kHz mono, unlike the automatic format
            // used for remote users.
            AudioFormat audioFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_16000, AudioChannel.AUDIO_CHANNEL_MONO);
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_PLAYBACK, audioFormat);
            mRTCVideo.registerAudioFrameObserver(iAudioFrameObserver);
        }
    }

    @Override
    public int setRecordingAudioParameters(int sampleRate, int channels) {
        // The format is stored even when the engine is gone, so a later
        // setMediaAudioProcessListener still picks it up. The record callback is enabled at once,
        // even with no listener set. Frames are discarded until one is.
        mAudioFormat = new AudioFormat(AudioSampleRate.fromId(sampleRate), AudioChannel.fromId(channels));
        if (mRTCVideo != null) {
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD, mAudioFormat);
        }
        return 0;
    }

    @Override
    public int joinRoom() {
        Logger.i("VolcEngine joinRoom " + mRoomid + " " + mUserid + " with version: " + RTCVideo.getSDKVersion());
        if (mLogReport != null) {
            mLogReport.setRoomid(mRoomid);
        }

        mJoinRoomStartTime = System.currentTimeMillis();
        int result = 0;
        if (mRTCVideo != null) {
            String mainStreamid = getStreamId(mUserid, true);
            String extraInfo = "";
            // If building the JSON fails, extraInfo stays empty and the join still goes ahead.
            try {
                JSONObject json = new JSONObject();
                json.put("mainStream", mainStreamid);
                json.put("liveId", mPlanId);
                extraInfo = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before the join call, so the flag never reflects a previous session while
            // the new join is in progress.
            isJoinedRoom = false;
            mRTCRoom.setUserVisibility(false);
            UserInfo userInfo = new UserInfo(String.valueOf(mUserid), extraInfo);
            // The two trailing flags are the inverse of the default-mute settings, so muting a
            // media type by default also turns off receiving it on join.
            RTCRoomConfig roomConfig = new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST, true, !mDefaultMuteAllAudioStream, !mDefaultMuteAllVideoStream);
            result = mRTCRoom.joinRoom(mToken, userInfo, roomConfig);
            Logger.i("VolcEngine joinRoom result = " + result + " -> RTCRoom.joinRoom, mPublishAudio:" + mPublishAudio + ", mPublishVideo:" + mPublishVideo + ", extraInfo:" + extraInfo);
            reportAudioPublished(mPublishAudio);
            reportVideoPublished(mPublishVideo);

            // 音频推流
            if (mPublishAudio) {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mObserver != null) {
                    mObserver.onPublishAudioStateChanged(mPublishAudioState, 3);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mainStreamid, mPublishAudioState, 3);
                    Logger.i("VolcEngine call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                }

                mPublishAudioState = 3;
            } else {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mObserver != null) {
                    mObserver.onPublishAudioStateChanged(mPublishAudioState, 1);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mainStreamid, mPublishAudioState, 1);
                    Logger.i("VolcEngine call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                }

                mPublishAudioState = 1;
            }

            // 视频推流
            if (mPublishVideo) {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mObserver != null) {
                    mObserver.onPublishVideoStateChanged(mPublishVideoState, 3);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                if (mListenerEx != null) {
                    // Argument order differs from the audio callback: the stream id comes last
                    // here but first for audio.
                    mListenerEx.onPublishVideoStateChanged(mPublishVideoState, 3, mainStreamid);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3, streamId:" + mainStreamid);
                }

                mPublishVideoState = 3;
            } else {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mObserver != null) {
                    mObserver.onPublishVideoStateChanged(mPublishVideoState, 1);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mPublishVideoState, 1, mainStreamid);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1, streamId:" + mainStreamid);
                }

                mPublishVideoState = 1;
            }
        }
        // A join result of -2 is returned to callers as 0, the same as success. Publishing above
        // has already run regardless of the result.
        if (result == -2) {
            result = 0;
        }
        return result;
    }

    private long leaveRoomStartTime;
    @Override
    public void leaveRoom() {
        leaveRoomStartTime = System.currentTimeMillis();
        isJoinedRoom = false;
        // The room is destroyed as well as left, and the field is cleared, so this room object is
        // not reused after leaving.
        if (mRTCRoom != null) {
            mRTCRoom.leaveRoom();
            mRTCRoom.destroy();
            mRTCRoom = null;
            Logger.i("VolcEngine leaveRoom  -> RTCRoom.leaveRoom");
        }
        if (mLogReport != null) {
            // Elapsed time covers both leaveRoom and destroy of the room.
            mLogReport.leaveRoom(mRoomid, mUserid, LOGErrorCode.LOG_Success.value, "LeaveRoom bye bye", System.currentTimeMillis() - leaveRoomStartTime);
        }
    }

    @Override
    public void destory() {
        if (mAppLifecycleObserver != null) {
            mAppLifecycleObserver.clean();
        }
        if (mVolumeChangeManager != null) {
            mVolumeChangeManager.unregisterVolumeReceiver();
        }
        // After this the engine field is null. Methods that check it, such as enableLocalVideo and
        // setRecordingAudioParameters, then skip the engine call.
        RTCVideo.destroyRTCVideo();
        mRTCVideo = null;
        clearAllChannels();
        Logger.i("VolcEngine destory engine -> RTCVideo.destroyRTCVideo");
    }

    @Override
    public String getSdkVersion() {
        Logger.i("VolcEngine getSdkVersion -> RTCVideo.getSdkVersion");
        return RTCVideo.getSDKVersion();
    }

    private void startVideoCapture() {
        if (mRTCVideo != null) {
            mRTCVideo.startVideoCapture();
            // The disconnect flag is reset on both start and stop, so any camera change clears it.
            mCameraDisconnect = false;
        }
    }

    private void stopVideoCapture() {
        if (mRTCVideo != null) {
            mRTCVideo.stopVideoCapture();
            mCameraDisconnect = false;
        }
    }

    @Override
    public int enableLocalVideo(String streamId, boolean isOn) {
        Logger.i("VolcEngine enableLocalVideo  enable:" + isOn + (isOn ? " -> RTCVideo.startVideoCapture" : " -> RTCVideo.stopVideoCapture"));
        if (mRTCVideo != null) {
            if (isOn) {
                startVideoCapture();
            } else {
                stopVideoCapture();
            }
            return 0;
        } else {
            // -1 means the engine has already been destroyed.
            return -1;
        }
    }
}
