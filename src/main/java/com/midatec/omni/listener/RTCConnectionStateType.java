/*
 * Names the five states a connection can be in: disconnected, connecting, connected, reconnecting
 * or failed.
 */
package com.midatec.omni.listener;

public enum RTCConnectionStateType {
    RTCConnectionStateTypeDisconnected,
    RTCConnectionStateTypeConnecting,
    RTCConnectionStateTypeConnected,
    RTCConnectionStateTypeReconnecting,
    RTCConnectionStateTypeFailed
}
