/*
 * Declares what the photo screen's view must offer: loading dialogs, page states, and the results
 * of three requests, each in a success and a failure form.
 */
package com.elbevio.cloudlearning.login.photo.presenter

import com.elbevio.app.hd.basecommon.net.BaseResponse
import com.elbevio.app.hd.basecommon.net.ClHttpException
import com.elbevio.cloudlearning.login.bean.BucketSTSTokenBean
import com.elbevio.cloudlearning.login.bean.CorrectResultBean
import com.elbevio.cloudlearning.login.bean.PicSubmitBean

interface PictureContract {
    interface View {
        fun showLoadingDialog()
        fun showLoadingDialog(message: String?)
        fun showLoadingDialogNoBack(message: String?)
        fun delayShowLoadingDialog(time: Long)
        fun delayShowLoadingDialog(message: String?, time: Long)
        fun delayShowLoadingDialogNoBack(message: String?, time: Long)
        fun hideLoadingDialog()
        fun delayHideLoadingDialog()
        fun showErrorMsg(msg: String?)
        /**
         * The state methods switch the page between main content, empty, loading and error, some
         * with text, an icon or an action.
         */
        fun stateMain()
        fun stateEmpty()
        fun stateEmpty(message: String?, icon: Int)
        fun stateLoading()
        fun delayStateMain()
        fun delayStateLoading(time: Long)
        fun stateLoading(message: String?)
        fun delayStateLoading(message: String?, time: Long)
        fun stateError()
        fun stateError(message: String?, icon: Int, actionText: String?)
        fun stateError(message: String?, icon: Int, action: String?, actionListener: android.view.View.OnClickListener?)

        /**
         * In PicturePresenter, query answers the bucket token request, commit the picture submit
         * and result the correction result; success gets the whole BaseResponse, not only its
         * data.
         */
        fun querySuccess(response: BaseResponse<BucketSTSTokenBean>)
        /**
         * This ClHttpException is the basecommon one, not the bcmpt class of the same name.
         */
        fun queryFail(clHttpException: ClHttpException, error: String)
        fun commitSuccess(response: BaseResponse<PicSubmitBean>)
        fun commitFail(clHttpException: ClHttpException, error: String)
        fun resultSuccess(response: BaseResponse<CorrectResultBean>)
        fun resultFail(clHttpException: ClHttpException, error: String)
    }
}
