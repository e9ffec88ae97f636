/*
 * Maps numeric reason codes to constants. The codes are 0, 1, 2 and 4, and no constant has 3.
 */
package com.midatec.omni.listener;

/**
 * Why the connection changed state, by its code.
 */
public enum RtcConnectReason {
    CONNECTING(0),
    JOIN_SUCCESS(1),
    INTERRUPTED(2),
    JOIN_FAILED(4);

    private final int value;

    RtcConnectReason(int value) {
        this.value = value;
    }

    /**
     * Scans every constant in turn. A code with no match, such as 3, yields null, so callers must
     * check the result.
     */
    public static RtcConnectReason getReason(int value) {
        for (RtcConnectReason reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        return null;
    }
}
