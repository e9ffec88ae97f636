/*
 * One method receives every channel event, with arguments whose types depend on the event id.
 */
package com.bribetix.inter;

/**
 * Receives a channel's events: the event id and its arguments.
 */
public interface OnRtcChannelHandlerEventCallBack {

    void onChannelEvent(int event, Object... args);
}
