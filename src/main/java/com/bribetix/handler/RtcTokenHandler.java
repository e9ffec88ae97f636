/*
 * Tracks one channel's current token and schedules expiry callbacks on the main looper once the
 * server accepts it. refreshToken clears pending timers, records the token and sends it to
 * RoomJni. receiveTokenAuthResult ignores results for any other token and then either reports an
 * auth error or posts the will-expire and expired callbacks. clearResource drops both the token
 * and the timers, so results that arrive later are ignored.
 */
package com.bribetix.handler;

import android.os.Handler;
import android.os.Looper;

import com.bribetix.jni.RoomJni;

/**
 * Watches the token that a channel renewed. The server authenticates it: a refusal is an auth
 * error, and an accepted token stays valid for the seconds that the server calculated, with a
 * warning WILL_EXPIRE_SECONDS before it expires. Results for other tokens are not this channel's.
 */
public class RtcTokenHandler {

    private static final long WILL_EXPIRE_SECONDS = 30;

    public interface OnRtcTokenEventCallBack {
        void onTokenAuthError(String channelName);

        void onTokenWillExpired(String token);

        void onTokenExpired(String token);
    }

    private final String mChannelName;
    /**
     * All timers run on the main thread, and removeCallbacksAndMessages(null) cancels every one of
     * them at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRtcTokenEventCallBack mCallBack;
    private volatile String mToken;

    public RtcTokenHandler(String channelName) {
        mChannelName = channelName;
    }

    public void setOnRtcTokenEventCallBack(OnRtcTokenEventCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Sends a new token to the server; the old token's expiry no longer counts.
     */
    public void refreshToken(String token) {
        clearResource();
        mToken = token;
        RoomJni.getInstance().RoomRenewToken(mChannelName, token);
    }

    /**
     * authResult 0 accepts the token for calculatedToken seconds; any other result is an auth error.
     */
    public void receiveTokenAuthResult(String token, int authResult, int calculatedToken, int channelId) {
        // A result that arrives after clearResource finds mToken null and is ignored.
        if (!token.equals(mToken)) {
            return;
        }
        // Earlier timers for the same token are cancelled, so a repeated acceptance restarts the
        // countdown instead of adding to it.
        mHandler.removeCallbacksAndMessages(null);
        if (authResult != 0) {
            mCallBack.onTokenAuthError(mChannelName);
            return;
        }
        // For example, 100 seconds warns at 70 s and expires at 100 s; 20 seconds warns at once
        // and expires at 20 s; 0 or less skips the warning and expires at once.
        long expireMillis = calculatedToken * 1000L;
        if (expireMillis > 0) {
            mHandler.postDelayed(() -> mCallBack.onTokenWillExpired(token),
                    Math.max(0, expireMillis - WILL_EXPIRE_SECONDS * 1000));
        }
        mHandler.postDelayed(() -> mCallBack.onTokenExpired(token), Math.max(0, expireMillis));
    }

    public void clearResource() {
        mToken = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
