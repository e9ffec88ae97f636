/*
 * Sizes and places the dialog window from the subclass's answers before any subclass setup runs,
 * so initData and initView see a window that is already laid out.
 */
package com.garrora.xes.app.common.ktx.widget.dialogfragment

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A dialog laid out as a panel: the subclass gives its size as fractions of the screen, its gravity and its
 * window animation, and fills its view in initData and initView once the view and the window exist.
 */
abstract class BottomAnimDialog : DialogFragment() {

    abstract fun initData()

    abstract fun initView()

    abstract fun getAnimations(): Int

    abstract fun getLayoutWidth(): Float

    abstract fun getLayoutHeight(): Float

    abstract fun getLayoutPosition(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both !! operators throw if the fragment has no dialog or the dialog has no window.
        val window = dialog!!.window!!
        val metrics = resources.displayMetrics
        // Each fraction multiplies the screen size in pixels, so 0.5 on a 1080-pixel-wide screen
        // gives 540.
        window.setLayout((metrics.widthPixels * getLayoutWidth()).toInt(), (metrics.heightPixels * getLayoutHeight()).toInt())
        window.setGravity(getLayoutPosition())
        window.setWindowAnimations(getAnimations())
        initData()
        initView()
    }
}
