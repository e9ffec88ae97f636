package com.midatec.omni;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import com.midatec.omni.log.LOGMediaType;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Engine adapter that maps the generic RTC calls onto an RTCVideo engine and an RTCRoom, and
 * mirrors each change to the observers and the log report. Most calls quietly do nothing on the
 * engine side while the engine or room is unset.
 */
public class VolcEngine extends BaseRtcEngine {
    protected RTCEngine.RtcEngineEventObserver mObserver;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;
    private String mRoomid = "";
    private long mUserid;
    private RTCVideo mRTCVideo;
    private LogReport mLogReport;
    private boolean mPublishVideo = true;
    private boolean mPublishAudio = true;
    private View mLocalRenderView;
    private String mLocalStreamId;
    int mLocalRenderMode = 1;
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<>();
    private RTCRoom mRTCRoom;
    private int mPublishAudioState = 1;
    private int mPublishVideoState = 1;

    /**
     * Fallback organisation id, returned by parseOrgId when the local stream id gives none.
     * setParams replaces it.
     */
    private String mOrignId = "default";


    @Override
    public int enableLocalAudio(String mLocalStreamId, boolean enable) {
        Logger.i("VolcEngine enableLocalAudio enable:" + enable + (enable ? " -> RTCVideo.startAudioCapture": "-> RTCVideo.stopAudioCapture") + ", streamId:" + mLocalStreamId);
        // The stream id is recorded before the engine check, so it is kept even when -1 is
        // returned.
        this.mLocalStreamId = mLocalStreamId;
        if (null != this.mRTCVideo) {
            if (enable) {
                this.mRTCVideo.startAudioCapture();
            }else {
                this.mRTCVideo.stopAudioCapture();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int setParams(String params) {
        try {
            // Invalid JSON is only printed and the method still returns 0, so mOrignId keeps its
            // previous value.
            JSONObject json = new JSONObject(params);
            if (json.has("InstitutionId")) {
                // The fallback applies only when the key is present but holds no usable value,
                // because the has check already skips absent keys.
                this.mOrignId = json.optString("InstitutionId", "default");
                Logger.i("VolcEngine InstitutionId:" + mOrignId);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        return 0;
    }

    // The organisation id is the first "_"-separated field of the local stream id.
    public String parseOrgId() {
        if (TextUtils.isEmpty(mLocalStreamId)) {
            return mOrignId;
        }

        // split drops trailing empty fields, so an id made only of underscores such as "__" gives
        // an empty array and falls back to mOrignId. An id with no underscore, such as "abc", is
        // returned whole.
        String[] array = mLocalStreamId.split("_");
        if (array.length == 0) {
            return mOrignId;
        }

        return array[0];
    }
    @Override
    public int muteLocalVideo(String mLocalStreamId, boolean enable) {
        mPublishVideo = !enable;
        this.mLocalStreamId = mLocalStreamId;
        // The stream id is stored before the room check, so it is recorded even when there is no
        // room to publish to.
        storeStreamId(mRoomid, mUserid, mLocalStreamId);
        if (null != mRTCRoom) {
            if (enable) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if(this.mObserver!=null) {
                    // Both listeners are given mPublishVideoState as the old state, so the field
                    // must be updated only after both callbacks have run. Moving the assignment up
                    // would report the new state as the old one.
                    this.mObserver.onPublishVideoStateChanged(mPublishVideoState, 1);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if(this.mListenerEx!=null){
                    String streamId = getStreamId(mUserid, true);
                    this.mListenerEx.onPublishVideoStateChanged(mPublishVideoState, 1, streamId);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1, streamId:" + streamId);

                }
                // 1 is the state after unpublishing and 3 the state after publishing. The field
                // starts at 1, so the first publish reports 1 -> 3.
                mPublishVideoState = 1;

            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);

                if(this.mObserver!=null) {
                    this.mObserver.onPublishVideoStateChanged(mPublishVideoState, 3);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");

                }
                if(this.mListenerEx!=null){
                    String streamId = getStreamId(mUserid, true);
                    this.mListenerEx.onPublishVideoStateChanged(mPublishVideoState, 3, streamId);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3, streamId:" + streamId);
                }
                mPublishVideoState = 3;

            }
            reportVideoPublished(!enable);
            if (mLogReport != null) {
                if (enable) {
                    mLogReport.addImportantEvents("3", "5", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "7", null, -1);
                }

            }
        }
        Logger.i("VolcEngine muteLocalVideo enable:" + enable + (enable? " -> RTCRoom.unpublishStream" :" -> mRTCRoom.publishStream"));
        return 0;
    }

    @Override
    public int muteLocalAudio(String mLocalStreamId, boolean enable) {
        mPublishAudio = !enable;
        this.mLocalStreamId = mLocalStreamId;
        storeStreamId(mRoomid, mUserid, mLocalStreamId);
        if (null != mRTCRoom) {
            if (enable) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);

                reportAudioPublished(true);
                if(this.mObserver!=null) {
                    this.mObserver.onPublishAudioStateChanged(mPublishAudioState, 1);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");

                    mPublishAudioState = 1;
                }
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);

                reportAudioPublished(false);
                if(this.mObserver!=null) {
                    this.mObserver.onPublishAudioStateChanged(mPublishAudioState, 3);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");

                    mPublishAudioState = 3;
                }
            }
            if (mLogReport != null) {
                if (enable) {
                    mLogReport.addImportantEvents("3", "6", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "8", null, -1);
                }

            }
        }
        Logger.i("VolcEngine muteLocalAudio enable:" + enable + (enable ? " -> RTCRoom.unpublishStream" : " -> RTCRoom.publishStream") + ", streamId:" + mLocalStreamId);
        return 0;
    }

    public void reportVideoPublished(boolean enable) {
        if (mLogReport == null) {
            return;
        }
        if (enable) {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_VIDEO.value);
            mLogReport.setVideoPublished(true);
        } else {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
            mLogReport.setVideoPublished(false);
        }
    }

    public void reportAudioPublished(boolean enable) {
        if (mLogReport == null) {
            return;
        }
        if (enable) {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
            mLogReport.setAudioPublished(true);
        } else {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
            mLogReport.setAudioPublished(false);
        }
    }

    @Override
    public void muteRemoteVideo(long uid, String streamId, boolean enable) {
        storeStreamId(mRoomid, uid, streamId);
        if (null != mRTCRoom) {
            // Main streams go through subscribeStream and unsubscribeStream, and every other
            // stream id goes through the screen calls.
            if (isMainStream(streamId)) {
                if (enable) {
                    mRTCRoom.unsubscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                } else {
                    mRTCRoom.subscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                }
            } else {
                if (enable) {
                    mRTCRoom.unsubscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                } else {
                    mRTCRoom.subscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                }
            }

        }
        // The log report is written even when there is no room, so it can record a change that was
        // never applied.
        if (mLogReport != null) {
            if (enable) {
                mLogReport.LogStopPlay(uid, LOGMediaType.LOG_MEDIA_VIDEO.value);
                mLogReport.addImportantEvents("3", "9", null, uid);
            } else {
                mLogReport.LogStaticRemoteVideoIn(uid, 0);
                mLogReport.addImportantEvents("3", "11", null, uid);
            }
        }
        Logger.i("VolcEngine muteRemoteVideo mute = " + enable + ", uid:" + uid + ", streamId:" + streamId + " -> ");
    }

    @Override
    public void muteRemoteAudio(long uid, String streamId, boolean enable) {
        storeStreamId(mRoomid, uid, streamId);
        if (null != mRTCRoom) {
            if (isMainStream(streamId)) {
                if (enable) {
                    mRTCRoom.unsubscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.subscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            } else {
                if (enable) {
                    mRTCRoom.unsubscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.subscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            }

        }
        if (mLogReport != null) {
            if (enable) {
                mLogReport.LogStopPlay(uid, LOGMediaType.LOG_MEDIA_AUDIO.value);
                mLogReport.addImportantEvents("3", "10", null, uid);
            } else {
                mLogReport.LogStaticRemoteAudioIn(uid, 0);
                mLogReport.addImportantEvents("3", "12", null, uid);
            }
        }
        Logger.i("VolcEngine muteRemoteAudio mute = " + enable + ", uid:" + uid);
    }

    @Override
    public void muteAllRemoteVideo(boolean enable) {
        if (null != mRTCRoom) {
            if (enable) {
                // Pausing keeps the subscriptions and only stops receiving media, so
                // resumeAllSubscribedStream can restore them without subscribing again.
                mRTCRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            } else {
                mRTCRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            }

        }
        if (mLogReport != null) {
            if (enable) {
                mLogReport.addImportantEvents("3", "1", null, -1);
            } else {
                mLogReport.addImportantEvents("3", "3", null, -1);
            }
        }
        Logger.i("VolcEngine muteAllRemoteVideo mute = " + enable + (enable ? " -> RTCRoom.pauseAllSubscribedStream":" -> RTCRoom.resumeAllSubscribedStream"));
    }

    @Override
    public void muteAllRemoteAudio(boolean enable) {
        if (null != mRTCRoom) {
            if (enable) {
                mRTCRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_AUDIO);
            } else {
                mRTCRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_AUDIO);
            }
        }
        if (mLogReport != null) {
            if (enable) {
                mLogReport.addImportantEvents("3", "2", null, -1);
            } else {
                mLogReport.addImportantEvents("3", "4", null, -1);
            }
        }
        Logger.i("VolcEngine muteAllRemoteAudio mute = " + enable);
    }

    @Override
    public int setActivityState(int state) {
        // The base class is updated before the engine check, so the state is kept even when -2 is
        // returned. Only the log report needs the engine.
        super.setActivityState(state);
        if (null == mRTCVideo) {
            return -2;
        }
        if(mLogReport!= null){
            mLogReport.appStateChanged(state);
        }
        return 0;
    }

    @Override
    public int setupLocalVideo(View view) {
        if (null == mRTCVideo) {
            return -1;
        }
        VideoCanvas videoCanvas;
        // Only TextureView and SurfaceView can back a canvas. Any other view returns -1 and leaves
        // mLocalRenderView unchanged.
        if (view instanceof TextureView) {
            videoCanvas = new VideoCanvas((TextureView) view, mLocalRenderMode);
        } else if (view instanceof SurfaceView) {
            videoCanvas = new VideoCanvas((SurfaceView) view, mLocalRenderMode);
        } else {
            Logger.e("setupLocalVideo local view is not SurfaceView!");
            return -1;
        }
        // The view is recorded only once a canvas has been built for it.
        mLocalRenderView = view;
        int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
        Logger.i("VolcEngine setupLocalVideo with view: " + view + ", uid: " + mUserid + ", ret = " + ret);
        return ret;
    }

    @Override
    public int setupLocalVideo(TextureView view) {
        if (null == mRTCVideo) {
            return -1;
        }

        VideoCanvas videoCanvas = new VideoCanvas(view, mLocalRenderMode);
        mLocalRenderView = view;
        int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
        Logger.i("VolcEngine setupLocalVideo with TextureView: " + view + ", uid: " + mUserid + ", ret = " + ret);
        return ret;
    }

    @Override
    public void setLocalRenderMode(RTCEngine.RTCVideoRenderMode renderMode) {
        // 1 = fill (hidden), 2 = fit
        int mode = 1;
        if (renderMode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            mode = 1;
        } else if (renderMode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit) {
            mode = 2;
        }
        if (null != mRTCVideo) {
            mRTCVideo.updateLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, mode, 0);
        }
        Logger.i("VolcEngine setLocalRenderMode  mode:" + renderMode.getValue() +" -> RTCVideo.updateLocalVideoCanvas with targetMode:" + mode);
        // The mode is kept even when there is no engine yet, so a later setupLocalVideo builds its
        // canvas with it. Any value other than Hidden or Fit falls back to 1.
        mLocalRenderMode = mode;
    }

    @Override
    public void setupRemoteVideo(View view, long uid, String streamId) {
        Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", mRoomid:" + mRoomid +" -> RTCVideo.setRemoteVideoCanvas");
        if (null != mRTCVideo) {
            VideoCanvas videoCanvas = new VideoCanvas();
            // A uid with no entry in mRemoteRenderModeMap renders with mode 1, the same default as
            // the local view.
            if (mRemoteRenderModeMap.containsKey(uid)) {
                videoCanvas.renderMode = mRemoteRenderModeMap.get(uid);
            } else {
                videoCanvas.renderMode = 1;
            }
            String roomId = mRoomid;
            // A five-field stream id carries its room id in the second field.
            String[] array = streamId.split("_");
            if (array.length == 5) {
                roomId = array[1];
            }
            videoCanvas.renderView = view;
            boolean isMainStream = isMainStream(streamId);
            // The key's room, user and stream index must match the remote stream exactly, or the
            // canvas is attached to nothing. Ids that isMainStream rejects use the screen index.
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(roomId, String.valueOf(uid), isMainStream ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
            Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", isMainStream:" + isMainStream + ", roomId:" + roomId);
            mRTCVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas);

        }
    }

    @Override
    public int setupRemoteVideo(View view, long uid, String channelId, String streamId) {
        Logger.i("VolcEngine setupRemoteVideo with channelId uid = "+ uid + ", channelId:" + channelId + ", streamID:" + streamId +" -> RTCVideo.setRemoteVideoCanvas");
        if (null == mRTCVideo) {
            return -2;
        }
        VideoCanvas videoCanvas = new VideoCanvas();
        if (mRemoteRenderModeMap.containsKey(uid)) {
            videoCanvas.renderMode = mRemoteRenderModeMap.get(uid);
        } else {
            videoCanvas.renderMode = 1;
        }

        videoCanvas.renderView = view;
        boolean isMainStream = isMainStream(streamId);
        // The caller's channelId is used as the room as given. Unlike the three-argument overload,
        // nothing is parsed from the stream id.
        RemoteStreamKey remoteStreamKey = new RemoteStreamKey(channelId, String.valueOf(uid), isMainStream ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
        Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", isMainStream:" + isMainStream + ", channelId:" + channelId);
        mRTCVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas);
        return 0;
    }

}
