// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: CameraId, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum CameraId {
    CAMERA_ID_FRONT,
    CAMERA_ID_BACK
}
