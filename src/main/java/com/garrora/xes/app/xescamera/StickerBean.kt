package com.garrora.xes.app.xescamera

import android.graphics.Bitmap

/**
 * A sticker that the face model draws over the face: its image and how far it reaches past the face box on
 * each side, as fractions of the box.
 */
class StickerBean(
    val bitmap: Bitmap,
    val left: Float,
    val right: Float,
    val top: Float,
    val bottom: Float
)
