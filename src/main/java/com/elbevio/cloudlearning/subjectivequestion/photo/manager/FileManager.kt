/*
 * Stateless file and bitmap helpers for the photo flow; ImageCompressor uses rotateBitmap to turn
 * a decoded photo before it compresses it.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File

object FileManager {

    /** The file's bytes, or null when there is no such file. */
    fun loadInputBuffer(path: String): ByteArray? = File(path).takeIf { it.isFile }?.readBytes()

    /**
     * Decodes length bytes starting at offset, and gives null when BitmapFactory cannot read them
     * as an image.
     */
    fun decodeBitmap(data: ByteArray, offset: Int, length: Int): Bitmap? =
            BitmapFactory.decodeByteArray(data, offset, length)

    /** A new bitmap turned clockwise by degrees. */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // filter true smooths the turned pixels. The new bitmap is sized to hold the rotated
        // image, so a 90-degree turn of 4000x3000 gives 3000x4000, and the source bitmap is left
        // as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
