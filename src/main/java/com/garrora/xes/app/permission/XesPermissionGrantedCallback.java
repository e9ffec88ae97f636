/*
 * Single-method interface, so both Java and Kotlin callers can pass a lambda.
 */
package com.garrora.xes.app.permission;

/**
 * Called once all the permissions that were asked for are granted.
 */
public interface XesPermissionGrantedCallback {
    void onGranted();
}
