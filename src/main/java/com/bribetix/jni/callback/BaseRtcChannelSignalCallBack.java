/*
 * Gives every native room signal an empty default, so a subclass overrides only the ones it
 * handles and the rest pass silently.
 */
package com.bribetix.jni.callback;

/**
 * Signalling events of the native room; subclasses override those they handle.
 */
public class BaseRtcChannelSignalCallBack {

    public void OnRoomDisconnected(String channelName) {
    }

    public void OnRoomKicked(String channelName, long uid, long operateUid, int reason, String behavior, int channelId) {
    }

    public void OnAudioPublishStateChanged(String channelName, String mediaId, int oldState, int newState, int elapseSinceLastState) {
    }

    public void OnAudioSubscribeStateChanged(String channelName, long uid, String mediaId, int oldState, int newState, int elapseSinceLastState) {
    }

    public void OnReportPolicy(String policy) {
    }
}
