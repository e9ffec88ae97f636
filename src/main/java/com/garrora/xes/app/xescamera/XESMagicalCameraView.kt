/*
 * Drives one camera through init, then startPreview and stopPreview. Every preview frame flows
 * through drawFrame, which converts it to a Bitmap, turns it, hands it to the renderer and shows
 * the result. While a MediaRecorder is held, drawFrame also paints each rendered frame onto the
 * recorder's input surface, so the video carries the effect. setModel, setSticker and
 * setVirtualBackground only store values on the renderer, which uses them for the next frame.
 */
package com.garrora.xes.app.xescamera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.MediaRecorder
import android.view.Surface
import android.widget.ImageView
import com.garrora.xes.app.xescamera.camera.CameraLoader
import com.garrora.xes.app.xescamera.camera.Camera1Loader
import java.io.ByteArrayOutputStream

/**
 * The camera preview of the recorders: shows each frame of [Camera1Loader], turned upright and with the chosen
 * effect drawn by the renderer, and records those frames with the microphone through Android's MediaRecorder.
 */
class XESMagicalCameraView(context: Context) : ImageView(context) {

    enum class Model { NONE, FACE_DETECTION, SELFIE_SEGMENTATION }

    val renderer = MagicalRenderer()

    /** True from startPreview until stopPreview: only then does the loader hold an open camera. */
    var isPreviewing = false
        private set

    /**
     * Set in init; calling startPreview or startRecord before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cameraLoader: CameraLoader
    private var currentModel = Model.NONE
    private var recorder: MediaRecorder? = null
    /**
     * Taken from the recorder on the first frame after startRecord and dropped again by
     * stopRecord.
     */
    private var recordSurface: Surface? = null

    fun init(activity: Activity) {
        scaleType = ScaleType.CENTER_CROP
        cameraLoader = Camera1Loader(activity)
        cameraLoader.onPreviewFrame = { data, width, height -> drawFrame(data, width, height) }
    }

    fun startPreview() {
        if (isPreviewing) return
        // Passes the view's current size, which is 0 by 0 before layout.
        cameraLoader.onResume(width, height)
        isPreviewing = true
    }

    fun stopPreview() {
        if (!isPreviewing) return
        cameraLoader.onPause()
        isPreviewing = false
    }

    fun switchCamera() {
        if (isPreviewing) cameraLoader.switchCamera()
    }

    fun setModel(model: Model) {
        currentModel = model
        renderer.model = model
    }

    fun getCurrentModel(): Model = currentModel

    fun setSticker(sticker: StickerBean?) {
        renderer.sticker = sticker
    }

    fun setVirtualBackground(bitmap: Bitmap?) {
        renderer.virtualBackground = bitmap
    }

    /** Records the frames as the screen shows them; a portrait take is turned upright on playback. */
    fun startRecord(path: String, portrait: Boolean) {
        val size = cameraLoader.getPreviewSize()
        // An orientation of 90 or 270 means the upright frames have swapped sides: a 1280x720
        // preview turned 90 is recorded as 720x1280.
        val turned = cameraLoader.getCameraOrientation() % 180 != 0
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(path)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoEncodingBitRate(4_000_000)
            if (turned) setVideoSize(size.height, size.width) else setVideoSize(size.width, size.height)
            setOrientationHint(if (portrait) 90 else 0)
            // MediaRecorder needs this order: sources before the output format, encoder and size
            // settings after it, then prepare before start. Otherwise it throws
            // IllegalStateException.
            prepare()
            start()
        }
    }

    fun stopRecord() {
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        // Cleared so that the next recording fetches a fresh surface from its new recorder.
        recordSurface = null
    }

    private fun drawFrame(data: ByteArray, width: Int, height: Int) {
        val jpeg = ByteArrayOutputStream()
        // Null strides mean the default NV21 row layout; the JPEG quality is 90 out of 100.
        YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
        val raw = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        val matrix = Matrix()
        // Rotation comes first and the mirror second, so the flip runs left to right across the
        // already upright frame.
        matrix.postRotate(cameraLoader.getCameraOrientation().toFloat())
        // The front camera is shown as a mirror.
        if (cameraLoader.isFront()) matrix.postScale(-1f, 1f)
        val frame = renderer.render(Bitmap.createBitmap(raw, 0, 0, width, height, matrix, true))
        setImageBitmap(frame)
        // When not recording, the frame is only shown on screen.
        val recorder = recorder ?: return
        if (recordSurface == null) recordSurface = recorder.surface
        // The encoder's surface takes frames drawn by the hardware only.
        val canvas = recordSurface!!.lockHardwareCanvas()
        // The frame is stretched to fill the whole canvas of the recorder's surface.
        canvas.drawBitmap(frame, null, Rect(0, 0, canvas.width, canvas.height), null)
        recordSurface!!.unlockCanvasAndPost(canvas)
    }
}
