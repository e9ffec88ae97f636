/*
 * An Rx Consumer of tick numbers. The tick value is ignored, and every tick starts one more
 * correct-result request with a fresh CorrectResultCallback for the same fragment and task.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.fragment

import com.elbevio.cloudlearning.subjectivequestion.photo.presenter.TakePictureRequest
import io.reactivex.functions.Consumer

/** Each polling tick asks for the task's correction result, answered to the fragment. */
class CorrectStatusConsumer(private val fragment: PictureUpLoadFragment, private val taskId: Long) : Consumer<Long> {
    override fun accept(tick: Long) {
        TakePictureRequest.stuPictureCorrectResult(taskId, CorrectResultCallback(fragment))
    }
}
