package com.midatec.omni;
import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.VideoEncoderConfig;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.MirrorType;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoOrientation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.type.AudioProfileType;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.MediaStreamType;
import java.util.HashMap;
import java.util.Map;

/**
 * Engine wrapper over RTCVideo/RTCRoom. Most calls do nothing on the SDK when mRTCVideo or
 * mRTCRoom is null, but some still update local fields.
 */
public class VolcEngine extends BaseRtcEngine {
    
    public static enum AudioProfile {
        DEFAULT(0),
        SPEECH_STANDARD(1),
        MUSIC_STANDARD(2),
        MUSIC_STANDARD_STEREO(3),
        MUSIC_HIGH_QUALITY(4),
        MUSIC_HIGH_QUALITY_STEREO(5);

        private int value = 0;

        AudioProfile(int value) {
            this.value = value;
        }
        
        /**
         * Returns the stored number. setAudioProfile compares against ordinal() instead of this
         * value.
         */
        public static int getValue(AudioProfile audioProfile) {
            return audioProfile.value;
        }
    }
    
    public static enum AudioScenario {
        DEFAULT(0),
        CHATROOM_ENTERTAINMENT(1),
        EDUCATION(2),
        GAME_STREAMING(3),
        SHOWROOM(4),
        CHATROOM_GAMING(5),
        IOT(6),
        MEETING(8);

        private int value = 0;

        AudioScenario(int value) {
            this.value = value;
        }
        
        public static int getValue(AudioScenario scenario) {
            return scenario.value;
        }
    }

    private Context mContext;
    private long mUserid;
    private RTCVideo mRTCVideo;
    private RTCRoom mRTCRoom;
    private Map<String, VolcChannel> mVolcChannelMap = new HashMap<>();

    private String mRoomid = "";
    private String mPlanId = "";

    private View mLocalRenderView;
    private boolean mPublishVideo = true;
    private boolean mPublishAudio = true;
    private int mFps = 15;
    /**
     * 1 is the same value that setRemoteRenderMode uses for Hidden.
     */
    int mLocalRenderMode = 1;
    /**
     * Keyed by uid alone, so the main and the screen stream of one user share a single entry. The
     * last setRemoteRenderMode call for either stream wins.
     */
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<Long, Integer>();

    private boolean mUseFontCamera = true;
    private boolean mLocalMirror = false;
    /**
     * Returned as-is by getConnectionState; starts at 1.
     */
    private int mCurrentConnectionState = 1;
    private RTCEngine.RTCRole mCurrentRole = RTCEngine.RTCRole.RTCRoleAudience;

    private boolean isJoinedRoom = false;

    @Override
    public void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId) {
        // Hidden maps to 1 and Fit maps to 2. Any other mode also falls back to 1; for example,
        // Fit yields 2 and every other value yields 1.
        int targetMode = 1;
        if (mode != RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            targetMode = RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit == mode
                    ? 2 : 1;
        }
        StreamIndex streamIndex = isMainStream(streamId) ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        if (this.mRTCVideo != null) {
            // The key uses the engine-level mRoomid, not a channel's room, so this only addresses
            // streams in that room. A streamId that isMainStream rejects is treated as the screen
            // stream.
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mRoomid, String.valueOf(uid), streamIndex);
            this.mRTCVideo.updateRemoteStreamVideoCanvas(remoteStreamKey, targetMode, 0);
        }
        // Recorded even when mRTCVideo is null, so the map can hold modes that were never sent to
        // the engine.
        mRemoteRenderModeMap.put(uid, targetMode);
        Logger.i("VolcEngine setRemoteRenderMode  mode:"
                + mode.getValue()
                + ", uid:"
                + uid
                + " -> RTCVideo.updateRemoteStreamVideoCanvas"
                + " targetMode:" + targetMode);
    }

    @Override
    public void setRemoteRenderMode(
            long uid, RTCEngine.RTCVideoRenderMode mode, int mirrorMode, String streamId) {
        // Same mapping as the three-argument overload. mirrorMode is only written to the log.
        int targetMode = 1;
        if (mode != RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            targetMode = RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit == mode
                    ? 2 : 1;
        }
        StreamIndex streamIndex = isMainStream(streamId) ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        if (this.mRTCVideo != null) {
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mRoomid, String.valueOf(uid), streamIndex);
            this.mRTCVideo.updateRemoteStreamVideoCanvas(remoteStreamKey, targetMode, 0);
        }
        mRemoteRenderModeMap.put(uid, targetMode);
        Logger.i("VolcEngine setRemoteRenderMode "
                + " mode:"
                + mode.getValue()
                + ", uid:"
                + uid
                + " -> RTCVideo.updateRemoteStreamVideoCanvas"
                + " targetMode:" + targetMode + ", mirrorMode=" + mirrorMode);
    }

    @Override
    public int getConnectionState() {
        Logger.i("VolcEngine getConnectionState"
                + " mCurrentConnectionState = " + this.mCurrentConnectionState);
        return this.mCurrentConnectionState;
    }

    /**
     * 调整音质
     *
     * @param profile  音质档位
     * @param scenario 场景类型
     */
    @Override
    public int setAudioProfile(int profile, int scenario) {
        Logger.i("VolcEngine setAudioProfile"
                + " profile = " + profile
                + " scenario = " + scenario);

        AudioProfileType audioProfileType = AudioProfileType.AUDIO_PROFILE_DEFAULT;
        // Profiles are also matched by ordinal(); here ordinal and value agree for every constant
        // (0..5). Any number outside these branches, including DEFAULT (0) and negatives, keeps
        // AUDIO_PROFILE_DEFAULT.
        if (profile == AudioProfile.SPEECH_STANDARD.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_STANDARD;
        } else if (profile == AudioProfile.MUSIC_STANDARD.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD_MONO;
        } else if (profile == AudioProfile.MUSIC_STANDARD_STEREO.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_STANDARD_STEREO;
        } else if (profile == AudioProfile.MUSIC_HIGH_QUALITY_STEREO.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD;
        } else if (profile == AudioProfile.MUSIC_HIGH_QUALITY.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD_MONO;
        }
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setAudioProfile(audioProfileType);
        }

        // AUDIO_SCENARIO_MUSIC is the fallback for unmatched numbers. Only CHATROOM_ENTERTAINMENT
        // and GAME_STREAMING map to something else.
        AudioScenarioType audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        // Incoming scenario numbers are compared with ordinal(), not with the stored value. The
        // two are equal for every constant except MEETING, whose ordinal is 7 and whose value is
        // 8. So 7 selects the MEETING branch, and 8 falls through to the AUDIO_SCENARIO_MUSIC
        // default.
        if (scenario == AudioScenario.CHATROOM_ENTERTAINMENT.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
        } else if (scenario == AudioScenario.EDUCATION.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.GAME_STREAMING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_GAME_STREAMING;
        } else if (scenario == AudioScenario.SHOWROOM.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.CHATROOM_GAMING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.IOT.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.MEETING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        }
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setAudioScenario(audioScenarioType);
        }

        // Always returns 0, even when there is no RTCVideo and nothing was applied.
        return 0;
    }

    /**
     * 获取渲染view
     *
     * @return view
     */
    @Override
    public View createRendererView() {
        Logger.i("VolcEngine createRendererView");
        SurfaceView surfaceView = new SurfaceView(this.mContext);
        // A media-overlay surface is drawn above other SurfaceViews in the same window. This lets
        // a small local view sit over a full-size remote one.
        surfaceView.setZOrderMediaOverlay(true);
        return surfaceView;
    }

    /**
     * 获取渲染TextureView
     *
     * @return TextureView
     */
    @Override
    public TextureView createTextureView() {
        return new TextureView(mContext);
    }

    /**
     * 开始视频采集，并开始渲染本地视频流
     */
    @Override
    public void startPreview() {
        if (mRTCVideo != null) {
            if (mLocalRenderView == null) {
                Logger.i("VolcEngine startPreview "
                        + " mLocalRenderView is null");
            } else {
                VideoCanvas videoCanvas = null;
                if (mLocalRenderView instanceof TextureView) {
                    videoCanvas = new VideoCanvas((TextureView) mLocalRenderView, this.mLocalRenderMode);
                } else if (mLocalRenderView instanceof SurfaceView) {
                    videoCanvas = new VideoCanvas((SurfaceView) mLocalRenderView, this.mLocalRenderMode);
                } else {
                    Logger.e("startPreview is not SurfaceView!");
                }
                // A render view that is neither a TextureView nor a SurfaceView leaves videoCanvas
                // null at this call.
                int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
                Logger.i("VolcEngine startPreview setLocalVideoCanvas"
                        + " renderView: " + this.mLocalRenderView
                        + ", uid: " + mUserid
                        + ", ret = " + ret
                        + " -> RTCVideo.setLocalVideoCanvas"
                );
            }

            // Capture starts even when no render view is set, so video can be captured and
            // published without a local preview.
            startVideoCapture();
        }
    }

    /**
     * 停止渲染本地视频流，并且关闭摄像头采集
     */
    @Override
    public void stopPreview() {
        if (mRTCVideo != null) {
            // An empty VideoCanvas detaches the local view before capture stops.
            int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, new VideoCanvas());
            Logger.i("VolcEngine stopPreview"
                    + " , uid: " + mUserid
                    + ", ret = " + ret
                    + " -> RTCVideo.setLocalVideoCanvas");

            stopVideoCapture();
        }
    }

    /**
     * 切换前置/后置摄像头
     */
    @Override
    public void switchCamera() {
        if (mRTCVideo != null) {
            // The flag flips before the call and starts as true, so the first switch selects the
            // back camera. With no engine, neither the flag nor the camera changes.
            mUseFontCamera = !mUseFontCamera;
            this.mRTCVideo.switchCamera(mUseFontCamera ? CameraId.CAMERA_ID_FRONT : CameraId.CAMERA_ID_BACK);
            Logger.i("VolcEngine switchCamera "
                    + " mUseFontCamera:" + mUseFontCamera
                    + " -> RTCVideo.switchCamera");
        }
    }

    /**
     * 开启本地镜像
     *
     * @param isMirror 镜像模式
     */
    @Override
    public void setMirror(boolean isMirror) {
        if (mRTCVideo != null) {
            // The flag is stored only when the engine exists, so a call made earlier is not
            // remembered. The render mirror type applies to the local rendering.
            mLocalMirror = isMirror;
            mRTCVideo.setLocalVideoMirrorType(isMirror ? MirrorType.MIRROR_TYPE_RENDER : MirrorType.MIRROR_TYPE_NONE);
        }
        Logger.i("VolcEngine setMirror "
                + " isMirror:" + isMirror
                + " -> RTCVideo.setLocalVideoMirrorType");
    }

    /**
     * 配置本地分辨率与码率
     *
     * @param streamId 流ID
     * @param width    视频流宽度（px）
     * @param height   视频流高度（px）
     * @param bitrate  本地预设码率 RTCEngine.RTCEngineVideoBitrate
     * @param mode     画面方向模式
     */
    @Override
    public void setVideoEncoderConfiguration(String streamId, int width, int height, RTCEngine.RTCEngineVideoBitrate bitrate, RTCEngine.RTC_ORIENTATION_MODE mode) {
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            // This overload takes no fps and reuses mFps. That is 15 until one of the fps
            // overloads stores a value, so call order decides the frame rate here.
            encoderConfig.frameRate = mFps;
            encoderConfig.maxBitrate = bitrate.getValue();

            mRTCVideo.setVideoEncoderConfig(encoderConfig);

            VideoOrientation videoOrientation = VideoOrientation.Adaptive;
            // 方向固定为竖屏，不使用 mode
            videoOrientation = VideoOrientation.Portrait;
            mRTCVideo.setVideoOrientation(videoOrientation);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d "
                + "  -> RTCVideo.setVideoEncoderConfig, RTCVideo.setVideoOrientation", width, height, bitrate);
    }

    /**
     * 配置本地分辨率、帧率与码率
     *
     * @param streamId 流ID
     * @param width    视频流宽度（px）
     * @param height   视频流高度（px）
     * @param fps      帧率
     * @param bitrate  码率
     * @param mode     画面方向模式 RTCEngine.RTC_ORIENTATION_MODE
     */
    @Override
    public void setVideoEncoderConfiguration(String streamId, int width, int height, int fps, int bitrate, RTCEngine.RTC_ORIENTATION_MODE mode) {
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            encoderConfig.frameRate = fps;
            encoderConfig.maxBitrate = bitrate;

            mRTCVideo.setVideoEncoderConfig(encoderConfig);
            // Stored only after the config is sent, and only when the engine exists. A call made
            // without an engine leaves the earlier fps for the bitrate-only overload.
            mFps = fps;

            VideoOrientation videoOrientation = VideoOrientation.Adaptive;
            // 方向固定为竖屏，不使用 mode
            videoOrientation = VideoOrientation.Portrait;
            mRTCVideo.setVideoOrientation(videoOrientation);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d fps=%d "
                + "-> RTCVideo.setVideoEncoderConfig, RTCVideo.setVideoOrientation", width, height, bitrate, fps);
    }

    /**
     * 配置本地分辨率、帧率、码率和缩放模式
     *
     * @param streamId             流ID
     * @param width                视频流宽度（px）
     * @param height               视频流高度（px）
     * @param fps                  帧率
     * @param bitrate              码率
     * @param mode                 画面方向模式 RTCEngine.RTC_ORIENTATION_MODE
     * @param horEncodeMirrored    是否镜像
     */
    @Override
    public void setVideoEncoderConfiguration(
            String streamId,
            int width,
            int height,
            int fps,
            int bitrate,
            RTCEngine.RTC_ORIENTATION_MODE mode,
            boolean horEncodeMirrored) {
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            encoderConfig.frameRate = fps;
            encoderConfig.maxBitrate = bitrate;

            mRTCVideo.setVideoEncoderConfig(encoderConfig);
            mFps = fps;

            VideoOrientation videoOrientation = VideoOrientation.Adaptive;
            // 方向固定为竖屏，不使用 mode
            videoOrientation = VideoOrientation.Portrait;
            mRTCVideo.setVideoOrientation(videoOrientation);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d fps=%d isHorEncodeMirrored = %d"
                + " -> RTCVideo.setVideoEncoderConfig, RTCVidFFeo.setVideoOrientation",
                width,
                height,
                bitrate,
                fps,
                horEncodeMirrored ? 1 : 0);
    }

    /**
     * 停止或恢复发布本地视频流
     *
     * @param muting false：发布视频流到房间中。true：停止发布视频流
     */
    @Override
    public void muteVideo(boolean muting) {
        // The flag is updated even when there is no room, so it reflects the requested state
        // rather than what was sent.
        mPublishVideo = !muting;
        if (mRTCRoom != null) {
            if (muting) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            }
        }
        Logger.i("VolcEngine muteVideo muting = " + muting
                + (muting ? " -> RTCRoom.unpublishStream" : " -> RTCRoom.publishStream"));
    }

    /**
     * 停止或恢复发布本地音频流
     *
     * @param streamId 流ID
     * @param muting  false：发布音频流到房间中。true：停止发布音频流
     */
    @Override
    public void muteAudio(String streamId, boolean muting) {
        // Recorded before the room check, so the intent is kept even if no room exists yet. This
        // happens whichever stream the id names.
        mPublishAudio = !muting;
        // A streamId that isMainStream rejects is routed to the screen stream's audio through
        // publishScreen/unpublishScreen.
        if (isMainStream(streamId)) {
            if (mRTCRoom != null) {
                if (muting) {
                    mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            }
        } else if (mRTCRoom != null) {
            if (muting) {
                mRTCRoom.unpublishScreen(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            } else {
                mRTCRoom.publishScreen(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            }
        }
        Logger.i("VolcEngine muteAudio muting = "
                + muting
                + (muting ? " -> RTCRoom.unpublishStream " : " -> RTCRoom.publishStream"));
    }

    /**
     * 设置屏幕流的视频源为外部输入或内部采集
     *
     * @param enable 开关
     */
    @Override
    public void enableExternalVideo(boolean enable) {
        if (this.mRTCVideo != null) {
            // Only the screen stream's source changes; the main stream keeps its own source.
            this.mRTCVideo.setVideoSourceType(StreamIndex.STREAM_INDEX_SCREEN, enable ? VideoSourceType.VIDEO_SOURCE_TYPE_EXTERNAL : VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL);
        }
        Logger.i("VolcEngine enableExternalVideo enable = " + enable + " -> mRTCVideo.setVideoSourceType");
    }

    /**
     * 设置音频源为外部输入或内部采集
     *
     * @param enable     开关
     * @param sampleRate 采样率
     * @param channel 声道
     */
    @Override
    public void enableExternalAudio(boolean enable, int sampleRate, int channel) {
        if (this.mRTCVideo != null) {
            // sampleRate and channel are not forwarded. Only the source type is switched.
            this.mRTCVideo.setAudioSourceType(enable ? AudioSourceType.AUDIO_SOURCE_TYPE_EXTERNAL : AudioSourceType.AUDIO_SOURCE_TYPE_INTERNAL);
        }
        Logger.i("VolcEngine enableExternalVideo enable = " + enable + " -> mRTCVideo.setVideoSourceType");
    }

    @Override
    public void setVolume(long uid, String streamId, int volume) {
        Logger.i("VolcEngine setVolume type1"
                + " uid = " + uid
                + " volumeNum = " + volume
                + " -> RTCVideo.setRemoteAudioPlaybackVolume");
        if (this.mRTCVideo != null) {
            // Targets the engine-level mRoomid. streamId does not select main or screen audio.
            this.mRTCVideo.setRemoteAudioPlaybackVolume(mRoomid, String.valueOf(uid), volume);
        }
    }

    @Override
    public void setVolume(long uid, String streamId, int volume, String roomId) {
        Logger.i("VolcEngine setVolume with roomId"
                + " uid = " + uid
                + " volumeNum = " + volume
                + " -> RTCVideo.setRemoteAudioPlaybackVolume");
        if (this.mRTCVideo != null) {
            // Uses the caller's roomId, so users in channels created via createChannel can be
            // addressed.
            this.mRTCVideo.setRemoteAudioPlaybackVolume(roomId, String.valueOf(uid), volume);
        }
    }


    /**
     * 构建BaseRTCChannel 实例，若实例创建成功时，则返回BaseRTCChannel对象
     *
     * @param channelId 频道ID
     * @return 创建失败时返回 null
     */
    @Override
    public BaseRTCChannel createChannel(String channelId) {
        Logger.i("VolcEngine createChannel channelId = "
                + channelId);


        if (mRTCVideo == null) {
            Logger.i("VolcEngine createChannel"
                    + " mRTCVideo is null");
            return null;
        }

        // Every call creates a new RTCRoom. A repeated channelId replaces the earlier VolcChannel
        // in mVolcChannelMap.
        RTCRoom rtcRoom = mRTCVideo.createRTCRoom(channelId);
        if (rtcRoom == null) {
            Logger.i("VolcEngine createChannel"
                    + " fail, rtcRoom is null");
            return null;
        }

        VolcChannel volcChannel = new VolcChannel();

        volcChannel.setEngine(mRTCVideo, this);
        // The channel receives mPlanId as it is at creation time.
        volcChannel.setRTCRoom(rtcRoom, channelId, this.mPlanId);
        mVolcChannelMap.put(channelId, volcChannel);
        Logger.i("VolcEngine createChannel"
                + " channelId = " + channelId
                + " -> mRTCVideo.createRTCRoom");
        return volcChannel;
    }

    /**
     * 设置用户角色主播或者观众
     *
     * @param role role 用户角色
     */
    @Override
    public int setRole(RTCEngine.RTCRole role) {
        // A null role returns -1 and leaves the stored role unchanged.
        if (role == null) {
            Logger.i("VolcChannel setRole role is null ");
            return -1;
        }

        // The role is stored before the join check. A call made before joining is remembered and
        // returns 0 without touching the room.
        this.mCurrentRole = role;

        if (!isJoinedRoom) {
            Logger.i("VolcChannel 'setRole' no joined room ");
            return 0;
        }
        int ret = 0;
        if (mRTCRoom != null) {
            // A broadcaster is made visible and reported as publishing video. An audience member
            // is hidden and reported as not publishing.
            if (role == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                reportVideoPublished(true);
                mRTCRoom.setUserVisibility(true);
            } else if (role == RTCEngine.RTCRole.RTCRoleAudience) {
                reportVideoPublished(false);
                mRTCRoom.setUserVisibility(false);
            }
        } else {
            // Joined but without an RTCRoom returns -10, and the stored role has already changed.
            ret = -10;
        }
        Logger.i("VolcChannel setRole role = "
                + role
                + " -> RTCRoom.setUserVisibility");
        return ret;
    }

}
