/*
 * Pairs each log result with a fixed integer code: 0 for success, 1 for disconnected.
 */
package com.midatec.omni.log;

public enum LOGErrorCode {
    LOG_Success(0),
    LOG_Disconnected(1);

    public final int value;

    LOGErrorCode(int value) {
        this.value = value;
    }
}
