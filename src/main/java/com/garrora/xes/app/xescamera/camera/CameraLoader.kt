/*
 * Abstracts the camera for a preview view: the view resumes it with its own size, pauses it,
 * switches lens, and reads facing, rotation and sizes.
 */
package com.garrora.xes.app.xescamera.camera

import android.util.Size

/**
 * A camera that hands each preview frame (NV21 bytes, width, height) to [onPreviewFrame].
 */
abstract class CameraLoader {

    /**
     * Null until the owner sets it; once set, frames arrive through it.
     */
    var onPreviewFrame: ((ByteArray, Int, Int) -> Unit)? = null

    abstract fun onResume(width: Int, height: Int)

    abstract fun onPause()

    abstract fun switchCamera()

    abstract fun isFront(): Boolean

    abstract fun getDisplayAngle(): Int

    /** Degrees by which a frame is turned to stand upright on the screen. */
    abstract fun getCameraOrientation(): Int

    abstract fun hasMultipleCamera(): Boolean

    abstract fun getPreviewSize(): Size

    abstract fun getCloselyPreSize(): Size
}
