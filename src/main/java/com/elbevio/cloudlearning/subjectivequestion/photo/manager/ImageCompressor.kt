/*
 * Compresses one photo on a new background thread and reports through OnCompressListener. onStart
 * runs on the calling thread, then exactly one of onSuccess or onError is posted to the main
 * looper.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object ImageCompressor {

    interface OnCompressListener {
        fun onStart()
        fun onSuccess(file: File)
        fun onError(e: Throwable)
    }

    /**
     * Writes the photo at path, turned clockwise by degrees, as a JPEG of at most targetKB KB into
     * outDir: the quality goes down first, then the size. Runs off the main thread and answers on it.
     */
    fun compressImageToTargetSize(path: String?, targetKB: Int, context: Context?, outDir: String, degrees: Float, listener: OnCompressListener) {
        listener.onStart()
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // A missing or unreadable file decodes to null, which becomes an IOException so
                // that it reaches onError.
                var bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("cannot decode $path")
                if (degrees != 0f) bitmap = FileManager.rotateBitmap(bitmap, degrees)
                var quality = 90
                val out = ByteArrayOutputStream()
                while (true) {
                    out.reset()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    // The limit is in bytes, so a targetKB of 200 allows up to 204800.
                    if (out.size() <= targetKB * 1024) break
                    // Quality steps down 90, 80, 70, 60, 50, 40, 30. Once quality is 30, each pass
                    // keeps it and shrinks the bitmap to four fifths per side instead, for example
                    // 4000x3000 to 3200x2400.
                    if (quality > 30) quality -= 10
                    else bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * 4 / 5, bitmap.height * 4 / 5, true)
                }
                // Each run writes a new timestamped file into outDir; nothing here removes older
                // outputs.
                val file = File(outDir, "compress_${System.currentTimeMillis()}.jpg")
                file.writeBytes(out.toByteArray())
                main.post { listener.onSuccess(file) }
            } catch (e: Throwable) {
                main.post { listener.onError(e) }
            }
        }.start()
    }
}
