/*
 * An ImageView used as the body of an AnyLayer dialog. setData loads the certificate picture with
 * Glide and makes any tap dismiss the given layer; a null context falls back to the view's own.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.view

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import per.goweii.anylayer.DialogLayer

/** The certificate shown over a correction result; a tap closes its layer. */
class PictureCorrectCertDialog(context: Context?) : ImageView(context) {

    fun setData(url: String?, layer: DialogLayer, context: Context?) {
        Glide.with(context ?: getContext()).load(url).into(this)
        setOnClickListener { layer.dismiss() }
    }
}
