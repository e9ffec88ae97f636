/*
 * Links the upload presenter and its view: the presenter starts batch or single-file uploads, and
 * the view receives the outcome.
 */
package com.elbevio.cloudlearning.basewebview.aliyun

import com.garrora.xes.app.resource.base.BaseView
import com.elbevio.cloudlearning.basewebview.bean.NativeUrlData
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule

interface UploadContract {
    interface Presenter {
        fun upLoadAliYunThenUpload(fileType: String?,businessType: String?, sentenceList: MutableList<NativeUrlData>)
        fun getBucketSTSToken(
            area: String,
            projectName: String,
            uid: String,
            saveFilePath: String
        )
    }
    interface View :  BaseView {
        fun uploadFailure(msg:String)
        /**
         * Receives the whole batch list once every entry is handled, with each uploaded entry's
         * url holding its remote URL.
         */
        fun submitToJs(recordBeans: ArrayList<NativeUrlData>)
        /**
         * The empty default body means only views using the single-file upload need to override
         * it.
         */
        fun uploadSuccess(fileUploadSuccessModule: FileUploadSuccessModule){}
    }
}
