package com.garrora.xes.app.xescamera

import android.graphics.Bitmap

/**
 * Stand-in for the renderer whose face-detection and selfie-segmentation models draw the sticker or the
 * virtual background onto each camera frame. The models are not rebuilt here: it keeps the model, sticker
 * and background that the camera view hands it and returns each frame as it came.
 */
class MagicalRenderer {
    var model = XESMagicalCameraView.Model.NONE
    var sticker: StickerBean? = null
    var virtualBackground: Bitmap? = null

    fun render(frame: Bitmap): Bitmap = frame
}
