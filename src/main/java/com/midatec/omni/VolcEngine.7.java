package com.midatec.omni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.midatec.omni.jwt.Claim;
import com.midatec.omni.jwt.JWT;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.type.SubscribeFallbackOptions;
import com.ss.bytertc.engine.video.VideoCaptureConfig;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class VolcEngine extends BaseRtcEngine {

    protected RTCEngine.RtcEngineEventObserver mObserver;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;
    private String mStreamId;
    private String mToken;
    private long mUserid;


    static class DelayObject {
        public int isDelay = 0;
        public String roomId;
        public long uid;
        public long startTime;
        public boolean isMuted;
    }

    private Map<String, VolcChannel> mVolcChannelMap = new HashMap<>();

    private LogReport mLogReport;

    public static class SysInfo {
        public int cpuAppUsage = 0;
        public int cpuTotalUsage = 0;
        public int memoryUsage = 0;

        public double memoryRatio = 0;
        public double totalMemoryRatio = 0;

    }

    private Context mContext;

    private String mRoomid = "";

    private boolean mDefaultMuteAllAudioStream = false;
    private boolean mDefaultMuteAllVideoStream = false;


    private int mFps = 15;

    private boolean mUseFontCamera = true;


    private final Map<String, String> mUserInfoMap = new HashMap<>();

    private Map<String, String> mUid2StreamIdMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mStreamId2UidMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Integer> mStreamId2TypeMap = Collections.synchronizedMap(new HashMap<>());

    private RTCVideo mRTCVideo;


    /**
     * The numeric values are not contiguous (7 is skipped), so use getValue rather than ordinal().
     */
    public enum AudioScenario {
        DEFAULT(0), CHATROOM_ENTERTAINMENT(1), EDUCATION(2), GAME_STREAMING(3), SHOWROOM(
                4),CHATROOM_GAMING(5), IOT(6), MEETING(8);

        private int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public static int getValue(AudioScenario audioScenario) {
            return audioScenario.value;
        }
    }




    public enum AudioProfile {
        DEFAULT(0),
        SPEECH_STANDARD(1),
        MUSIC_STANDARD(2),
        MUSIC_STANDARD_STEREO(3),
        MUSIC_HIGH_QUALITY(4),
        MUSIC_HIGH_QUALITY_STEREO(5);

        private int value;

        AudioProfile(int value) {
            this.value = value;
        }

        public static int getValue(AudioProfile audioProfile) {
            return audioProfile.value;
        }
    }

    public static class VolumeBroadCastReceiver extends BroadcastReceiver {
        private VolumeChangeManager mVolumeChangeHelper;

        public void setVolumeChangeManager(VolumeChangeManager manager) {
            this.mVolumeChangeHelper = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final int streamType = intent.getIntExtra(VolumeChangeManager.EXTRA_VOLUME_STREAM_TYPE, -1);
            // The manager is set to null on unregister, so a broadcast arriving after release does
            // nothing.
            if (mVolumeChangeHelper != null) {
                changeMediaVolume(streamType);
            }
        }

        public void changeMediaVolume(int streamType) {
            // 0 is AudioManager.STREAM_VOICE_CALL, so only call-volume changes are mirrored onto
            // media. A missing extra reads as -1 and is ignored.
            if (streamType == 0) {
                mVolumeChangeHelper.syncMediaCallVolume();
            }
        }
    }


    public static class VolumeChangeManager {

        public static final String VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

        private int mMediaMaxVolume = 0;
        private int mMediaMinVolume = 0;
        private int mCallMaxVolume = 0;
        private Context mContext;
        private AudioManager mAudioManager;
        private VolumeBroadCastReceiver mVolumeBroadCastReceiver;

        private VolumeChangeManager(Context context) {
            this.mContext = context;
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // With no AudioManager, no receiver is registered and the max volumes stay 0. The
            // getters then return 1 and setMediaVolume is a no-op.
            if (mAudioManager == null) {
                Logger.e("VolcEngine syncMediaCallVolume mAudioManager is null!");
                return;
            }
            mMediaMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // getStreamMinVolume exists only from API 28; below that, 0 is used as the floor.
            if (Build.VERSION.SDK_INT >= 28) {
                mMediaMinVolume = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            } else {
                mMediaMinVolume = 0;
            }
            mCallMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeBroadCastReceiver = new VolumeBroadCastReceiver();
            mVolumeBroadCastReceiver.setVolumeChangeManager(this);
            // This registration keeps the receiver alive until unregisterVolumeReceiver is called.
            // That call also clears mContext, so a second call does nothing.
            context.registerReceiver(mVolumeBroadCastReceiver, new IntentFilter(VOLUME_CHANGE_ACTION));
            syncMediaCallVolumeWhenInit();
        }


        // Raises the media volume to the call volume ratio (at most 0.8) when it is lower
        private void syncMediaCallVolumeWhenInit() {
            int currentCallVolume = getCallVolume();
            int currentMusicVolume = getMediaVolume();
            // Either max being 0 would divide by zero below. This is also the path taken when the
            // AudioManager was unavailable.
            if (mCallMaxVolume == 0 || mMediaMaxVolume == 0) {
                return;
            }
            // Media is only ever raised here. If the media ratio already matches or exceeds the
            // call ratio, it is left alone.
            if (Double.valueOf(currentCallVolume) / Double.valueOf(mCallMaxVolume) <= Double.valueOf(currentMusicVolume) / Double.valueOf(mMediaMaxVolume)) {
                return;
            }
            // Worked example: call volume 6 of 10 gives 0.6, so a media max of 15 becomes 9. Call
            // volume 9 of 10 gives 0.9, which is capped to 0.8, so media becomes 12.
            double callVolumeRatio = Double.valueOf(currentCallVolume) / Double.valueOf(mCallMaxVolume);
            double syncToMusicVolume = callVolumeRatio > 0.8 ? 0.8 : callVolumeRatio;
            int musicVolume = (int) (syncToMusicVolume * mMediaMaxVolume);
            Logger.i("VolcEngine syncMediaCallVolumeWhenInit volume:" + musicVolume + ", maxVolume:" + mMediaMaxVolume);
            setMediaVolume(musicVolume);
        }

        private void syncMediaCallVolume() {
            int currentCallVolume = getCallVolume();
            // Unlike the init sync, this copies the call ratio with no 0.8 cap and may lower media
            // too. A zero call max gives a non-finite ratio, but the int cast and the clamp in
            // setMediaVolume keep the result inside the media range.
            float syncToMusicVolume = ((float) currentCallVolume) / mCallMaxVolume;
            setMediaVolume((int) (syncToMusicVolume * mMediaMaxVolume));
        }

        private void unregisterVolumeReceiver() {
            if (mVolumeBroadCastReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mVolumeBroadCastReceiver);
                mVolumeBroadCastReceiver.setVolumeChangeManager(null);
                mVolumeBroadCastReceiver = null;
                mAudioManager = null;
                mContext = null;
            }
        }

        private void setMediaVolume(int volume) {
            if (mAudioManager != null) {
                // Clamp to the media stream's own range, because callers compute volumes from
                // another stream's scale.
                if (volume > mMediaMaxVolume) {
                    volume = mMediaMaxVolume;
                }
                if (volume < mMediaMinVolume) {
                    volume = mMediaMinVolume;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            }
        }

        private int getCallVolume() {
            if (mAudioManager != null) {
                return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            // A neutral nonzero value returned when no AudioManager is held; it is never 0.
            return 1;
        }

        private int getMediaVolume() {
            if (mAudioManager != null) {
                return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return 1;
        }
    }

    @Override
    public int setPreviewResolution(int width, int height) {
        if (mRTCVideo != null) {
            // The frame rate always comes from mFps, which is 15 here; only width and height vary.
            VideoCaptureConfig videoCaptureConfig = new VideoCaptureConfig(width, height, this.mFps);
            int ret = mRTCVideo.setVideoCaptureConfig(videoCaptureConfig);
            Logger.i("VolcEngine setPreviewResolution width = " + width + ", height:" + height + " -> RTCVideo.setVideoCaptureConfig "
             + " ret:" + ret);
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public int setCameraPosition(int position) {
        if (mRTCVideo != null) {
            // Any position other than 0 or 1 keeps the current side, but switchCamera is still
            // called.
            if (position == 0) {
                mUseFontCamera = true;
            } else if (position == 1) {
                mUseFontCamera = false;
            }
            mRTCVideo.switchCamera(mUseFontCamera ? CameraId.CAMERA_ID_FRONT : CameraId.CAMERA_ID_BACK);
            Logger.i("VolcEngine setCameraPosition  mUseFontCamera:" + mUseFontCamera + ", -> RTCVideo.switchCamera");
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int getCameraPosition() {
        // 0 means front and 1 means back, matching setCameraPosition.
        int position = mUseFontCamera ? 0 : 1;
        Logger.i("VolcEngine setCameraPosition  cameraPos:" + position + ", mUseFontCamera:" + mUseFontCamera);
        return position;
    }

    @Override
    public void setObserver(RTCEngine.RtcEngineEventObserver observer) {
        super.setObserver(observer);
        mObserver = observer;
        Logger.i("VolcEngine setObserver");
    }

    @Override
    public void setListenerEx(RTCEngine.IRTCEngineEventListenerEx listenerEx) {
        mListenerEx = listenerEx;
        Logger.i("VolcEngine setListenerEx:" + mListenerEx);
    }

    @Override
    public void setRemoteMirror(boolean enabled, String streamId) {
    }

    @Override
    public void enableLastmileProbeTest() {
    }

    @Override
    public void disableLastmileProbeTest() {
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public void enableVideo() {
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        if (mRTCVideo == null) {
            return -1;
        }
        // Any option other than 1 ends in audio-only fallback; 1 selects the low stream.
        SubscribeFallbackOptions volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_AUDIO_ONLY;
        if (option == 1) {
            volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_STREAM_LOW;
        } else if (option == 2) {
            volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_AUDIO_ONLY;
        }
        mRTCVideo.setSubscribeFallbackOption(volcOption);
        Logger.i("VolcEngine setRemoteSubscribeFallbackOption");
        return 0;
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        // These flags are only stored here and are not applied to any stream.
        this.mDefaultMuteAllAudioStream = muted;
        Logger.i("VolcEngine setDefaultMuteAllRemoteAudioStreams  muted:" + muted);
        return 0;
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        this.mDefaultMuteAllVideoStream = muted;
        Logger.i("VolcEngine setDefaultMuteAllRemoteVideoStreams  muted:" + muted);
        return 0;
    }

    @Override
    public int takeLocalViewSnapshot() {
        long ret = this.mRTCVideo.takeLocalSnapshot(StreamIndex.STREAM_INDEX_MAIN, mSnapshotResultCallback);
        Logger.i("VolcEngine takeLocalViewSnapshot  result:" + ret);
        return (int) ret;
    }

    @Override
    public int takeRemoteViewSnapshot(long uid, String streamId) {
        // The main or screen stream index is chosen from the stream id, using the cached type or
        // else the id's part count.
        boolean isMainSteam = isMainStream(streamId);
        RemoteStreamKey streamKey = new RemoteStreamKey(mRoomid, String.valueOf(mUserid),
                isMainSteam ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
        long ret = this.mRTCVideo.takeRemoteSnapshot(streamKey, mSnapshotResultCallback);
        Logger.i("VolcEngine takeRemoteViewSnapshot  result:" + ret + ", roomId:" + mRoomid + ", uid:" + uid + ", streamId:" + streamId);
        return (int) ret;
    }

    @Override
    public int setRtcEngineLog(String logDirPath, RTCEngine.RTCEngineLogLevel logLevel) {
        return 0;
    }

    @Override
    public int switchRoomWithToken(String token) {
        // The current room is left before the token is parsed. A token that fails to parse returns
        // -1 without rejoining.
        leaveRoom();

        try {

            Map<String, Claim> claimMap = new JWT(token).getClaims();
            Claim roomStrClaim = claimMap.get("roomStr");
            // If roomStr is absent, the previous room id is kept.
            if (roomStrClaim != null) {
                mRoomid = roomStrClaim.asString();
            }
            // attachToken takes precedence; token is read only when attachToken is absent.
            Claim attachTokenClaim = claimMap.get("attachToken");
            if (attachTokenClaim != null) {
                mToken = attachTokenClaim.asString();
            } else {
                Claim tokenClaim = claimMap.get("token");
                if (tokenClaim != null) {
                    mToken = tokenClaim.asString();
                }
            }
        } catch (Exception e) {
            return -1;
        }
        joinRoom();
        Logger.i("VolcEngine switchRoomWithToken  mRoomid:" + mRoomid);
        return 0;
    }

    private static long parseUserId(String userId) {
        try {
            // A non-numeric id yields -1 instead of throwing.
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            Logger.e("VolcEngine parse user id:" + userId + " failed");
            return -1;
        }
    }

    protected void renderDelayStart(long uid, long timestamp, String streamId) {
        if (mLogReport != null) {
            mLogReport.jitterRenderDelayStart(timestamp, uid, streamId);
        }
    }

    protected void renderDelayEnd(long uid, long timestamp, String streamId, long delay) {
        if (mLogReport != null) {
            mLogReport.jitterRenderDelayEnd(timestamp, uid, streamId, delay);
        }
    }

    protected void audioRenderDelayStart(long uid, long timestamp, String streamId) {
        if (mLogReport != null) {
            mLogReport.audioJitterRenderDelayStart(timestamp, uid, streamId);
        }
    }

    protected void audioRenderDelayEnd(long uid, long timestamp, String streamId, long delay) {
        if (mLogReport != null) {
            mLogReport.audioJitterRenderDelayEnd(timestamp, uid, streamId, delay);
        }
    }

    // A stream id with 4 "_"-separated parts is a main stream, one with 5 parts a screen stream
    private void storeStreamId(String roomId, long uid, String streamId) {
        // Empty ids are dropped, so nothing below ever maps an empty stream id.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        mStreamId = streamId;
        // The key has the form roomId_uid_type, e.g. room "r", uid 5 and a four-part id give
        // "r_5_0". getStreamId looks ids up by this same form.
        String key = roomId + "_" + uid;
        int type = 0;
        if (streamId == null || TextUtils.isEmpty(streamId)) {
            key += "_0";
            mStreamId = String.valueOf(uid);
            mUid2StreamIdMap.put(key, streamId);
            mStreamId2TypeMap.put(streamId, 0);
            Logger.i("VolcEngine storeStreamId  1 streamId:" + streamId + ", key:" + key);
        } else {
            String[] segs = streamId.split("_");
            if (segs.length == 4) {
                key += "_0";
                type = 0;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            } else if (segs.length == 5) {
                key += "_1";
                type = 1;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            } else {
                key += "_0";
                type = 0;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            }
            Logger.i("VolcEngine storeStreamId  2 streamId:" + streamId + ", key:" + key);
        }
        mStreamId2UidMap.put(streamId, String.valueOf(mUserid));
    }

    private boolean isMainStream(String streamId) {
        // Ids never stored fall back to the part-count rule; the result is not cached. Null or
        // empty ids count as main.
        Integer type = mStreamId2TypeMap.get(streamId);
        if (type == null) {
            Logger.i("VolcEngine isMainStream, cannot find from mStreamId2TypeMap:" + streamId);
            type = 0;
            if (streamId != null && !TextUtils.isEmpty(streamId)) {
                String[] segs = streamId.split("_");
                if (segs.length == 4) {
                    type = 0;
                } else if (segs.length == 5) {
                    type = 1;
                } else {
                    type = 0;
                }
            }
            Logger.i("VolcEngine isMainStream:" + streamId + ", type:" + type);
        }
        return type == null || type == 0;
    }

    private String getStreamId(long uid, boolean isMainStream) {
        return getStreamId(uid, mRoomid, isMainStream);
    }

    private String parseAccountId(long uid) {
        // Missing user info, unparsable JSON or an absent accountId all fall back to the uid as a
        // string.
        String userInfo = mUserInfoMap.get(String.valueOf(uid));
        if (TextUtils.isEmpty(userInfo)) {
            return String.valueOf(uid);
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            if (jsonObject.has("accountId")) {
                return jsonObject.optString("accountId", String.valueOf(uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(uid);
    }

    private String parseLiveId(long uid) {
        // Same fallback as parseAccountId, keyed on liveId.
        String userInfo = mUserInfoMap.get(String.valueOf(uid));
        if (TextUtils.isEmpty(userInfo)) {
            return String.valueOf(uid);
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            if (jsonObject.has("liveId")) {
                return jsonObject.optString("liveId", String.valueOf(uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(uid);
    }

    private String getStreamId(long uid, String roomId, boolean isMainStream) {
        String key = roomId + "_" + uid + "_" + (isMainStream ? 0 : 1);
        // When nothing is cached, a default id is built and stored. The main form has four
        // "_"-separated parts and the screen form five, so storeStreamId classifies them back the
        // same way. This holds only while the room, account and live ids contain no "_".
        String streamId = mUid2StreamIdMap.get(key);
        if (TextUtils.isEmpty(streamId)) {
            streamId = isMainStream ? parseOrgId() + "_" + roomId + "_" + parseAccountId(uid) + "_1" :
                    parseOrgId() + "_" + roomId + "_" + parseAccountId(uid) + "_" + parseLiveId(uid) + "_1";
            storeStreamId(roomId, uid, streamId);
        }
        return streamId;
    }


    protected void clearAllChannels() {
        Logger.i("VolcEngine clearAllChannels before mVolcChannelMap:" + mVolcChannelMap);
        mVolcChannelMap.clear();
        Logger.i("VolcEngine clearAllChannels after mVolcChannelMap:" + mVolcChannelMap);
    }

    protected void removeChannel(String channelId) {
        mVolcChannelMap.remove(channelId);
        Logger.i("VolcEngine removeChannel  channelId:" + channelId + ", mVolcChannelMap:" + mVolcChannelMap);
    }

    @Override
    public boolean sendCustomVideoData(byte[] yuvIn, int format, int width, int height, int rotation) {
        return false;
    }

    @Override
    public void setMediaVideoProcessListener(RTCEngine.IRTCMediaVideoProcess listener) {

    }

    @Override
    public void sendCustomPCMData(byte[] data) {
    }
}
