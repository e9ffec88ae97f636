/*
 * Handles the answers to a CorrectResultBean request for a PictureUpLoadFragment. A final answer
 * stops the fragment's polling interval and the spinning tick button, then goes to the fragment's
 * correctResult listener. An error shows its message as a toast and stops both as well.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.fragment

import android.util.Log

import com.elbevio.cloudlearning.bcmpt.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil
import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean

class CorrectResultCallback(private val fragment: PictureUpLoadFragment): NetCallback<CorrectResultBean>() {
    override fun onSuccess(data: CorrectResultBean?) {
        // A null body or status 1 leaves the interval running, so the next tick queries again; any
        // other status counts as final.
        if (data == null || data.status == 1) return
        fragment.disPoseInterval()
        fragment.stopAnim()
        fragment.correctResult?.invoke(data)
    }

    /**
     * Polling ends here as on a final result, so the next submit polls its own task.
     */
    override fun onError(error: ClHttpException?, message: String?) {
        ToastUtil.showShortToast(fragment.mContext, message)
        fragment.disPoseInterval()
        fragment.stopAnim()
        Log.d("PictureUpLoadFragment:resultFail==>","判题状态查询失败：${error},==${message}")
    }
}
