/*
 * Forwards compression to the shared compressor with every argument unchanged.
 */
package com.elbevio.cloudlearning.login.photo.manager

import android.content.Context
import com.elbevio.cloudlearning.subjectivequestion.photo.manager.ImageCompressor as Compressor

/** The login screens' name for the one compressor, which lives in subjectivequestion. */
object ImageCompressor {

    /**
     * Extends the shared listener, so a login listener can be passed straight on.
     */
    interface OnCompressListener : Compressor.OnCompressListener

    fun compressImageToTargetSize(path: String?, targetKB: Int, context: Context?, outDir: String, degrees: Float, listener: OnCompressListener) =
            Compressor.compressImageToTargetSize(path, targetKB, context, outDir, degrees, listener)
}
