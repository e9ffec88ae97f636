/*
 * Mutable static fields that are read and written across the SDK with no locking; both video flags
 * start enabled.
 */
package com.bribetix.library;

/**
 * Process-wide settings of the SDK.
 */
public class GlobalConfig {

    /** The channel that joined last, and its uid. */
    public static String mLocalOwnerChannelName;
    public static long mLocalOwnerUid;
    public static boolean mVideoEnabled = true;
    public static boolean mVideoLocalEnabled = true;
}
