/*
 * Drives a device camera through the android.hardware.Camera API for a CameraLoader base. onResume
 * opens the camera that matches the current facing, turns on continuous autofocus when supported,
 * registers a preview callback and starts the preview, and onPause releases it. Each preview frame
 * is handed as raw bytes with its width and height to the inherited onPreviewFrame listener.
 * switchCamera flips the facing, then releases and reopens, so one camera is held at a time.
 */
package com.garrora.xes.app.xescamera.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.hardware.Camera
import android.util.Log
import android.util.Size
import android.view.Surface

class Camera1Loader(private val activity: Activity) : CameraLoader() {
    private var cameraInstance: Camera? = null

    /**
     * Starts at the back camera; switchCamera toggles it and getCurrentCameraId looks up the
     * matching id.
     */
    private var cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK

    /**
     * Null until the first frame or getPreviewSize fills it; this class never overwrites it once
     * set, even after a switch.
     */
    private var previewSize: Size? = null

    /**
     * The width and height are ignored; the camera keeps its own preview size.
     */
    override fun onResume(width: Int, height: Int) {
        setUpCamera()
    }

    override fun onPause() {
        releaseCamera()
    }

    override fun switchCamera() {
        // Any other facing value returns early and leaves the current camera running.
        when (cameraFacing) {
            Camera.CameraInfo.CAMERA_FACING_BACK -> cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT
            Camera.CameraInfo.CAMERA_FACING_FRONT -> cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK
            else -> return
        }
        // The held camera is released before the one with the new facing is opened.
        releaseCamera()
        setUpCamera()
    }

    override fun isFront(): Boolean {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    override fun getDisplayAngle(): Int {
        return 0
    }

    override fun getCameraOrientation(): Int {
        val rotate = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotate) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        // 需要注意前后置，后置顺时针旋转，前置逆时针旋转--所以这块要区分一下
        return if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (degrees + 90) % 360
        } else {
            (90 - degrees) % 360
        }
    }

    override fun hasMultipleCamera(): Boolean {
        return Camera.getNumberOfCameras() > 1
    }

    override fun getPreviewSize(): Size {
        // Falls back to 640x480 until a frame has reported the real size.
        if (previewSize == null) previewSize = Size(640, 480)
        return previewSize!!
    }

    override fun getCloselyPreSize(): Size {
        return Size(1280, 720)
    }


    @SuppressLint("NewApi")
    private fun setUpCamera() {
        // If no camera has the wanted facing, id 0 is opened.
        val id: Int = getCurrentCameraId()
        try {
            // getCameraInstance turns any open failure into IllegalAccessError, so this catch is
            // where a missing or busy camera ends setup before any parameters or preview are
            // touched.
            cameraInstance = getCameraInstance(id)
        } catch (e: IllegalAccessError) {
            Log.e(TAG, "Camera not found")
            return
        }
        val parameters: Camera.Parameters = cameraInstance!!.parameters
        val focusModes: List<String> = parameters.supportedFocusModes
        // Continuous-picture focus is set only when the device lists it; otherwise the default
        // mode stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        // Parameters are read as a copy, so the focus change takes effect only once assigned back
        // here.
        cameraInstance!!.parameters = parameters
        cameraInstance!!.setPreviewCallback(object : Camera.PreviewCallback {
            override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
                if (bytes != null && camera != null) {
                    // The size is read from the camera on every frame, so a 1280x720 preview
                    // passes 1280 and 720 to the listener.
                    val parameters: Camera.Parameters = camera.parameters
                    val size: Camera.Size = parameters.previewSize
                    if (previewSize == null) previewSize =
                        Size(size.width, size.height)
                    // Nothing is delivered while no listener is set.
                    onPreviewFrame?.invoke(bytes, size.width, size.height)
                }
            }
        })
        cameraInstance!!.startPreview()
    }


    private fun getCurrentCameraId(): Int {
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        // Returns the first id whose facing matches, and 0 when none does.
        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == cameraFacing) {
                return i
            }
        }
        return 0
    }

    private fun getCameraInstance(cameraID: Int): Camera {
        return try {
            Camera.open(cameraID)
        } catch (e: Exception) {
            // Camera is not available (in use or does not exist)
            throw IllegalAccessError("Camera not found")
        }
    }

    private fun releaseCamera() {
        // The callback is cleared first so that no frame arrives for a released camera. A camera
        // that failed to open in setUpCamera left nothing to release.
        cameraInstance?.setPreviewCallback(null)
        cameraInstance?.release()
        // Cleared so a later release or switch does not touch the released object.
        cameraInstance = null
    }

    companion object {
        private const val TAG = "Camera1Loader"
    }
}
