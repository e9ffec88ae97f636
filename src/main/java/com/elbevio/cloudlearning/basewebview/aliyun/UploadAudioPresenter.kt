/*
 * Uploads a batch of local files to Aliyun storage one at a time, then hands the list to the view
 * for submission to JavaScript; it also offers a single-file upload that first fetches a fresh STS
 * token. upLoadAliYunThenUpload checks every path, shows the loading dialog and starts upload().
 * The success callback of upload() advances the shared index and calls upload() again until the
 * last entry. After that, commitNeedRecordAnswer closes the dialog and calls submitToJs. Results
 * reach the outside only through mView, so the view must be attached first.
 */
package com.elbevio.cloudlearning.basewebview.aliyun

import androidx.appcompat.app.AppCompatActivity

import com.garrora.xes.app.common.utils.storeage.FileUtil
import com.garrora.xes.app.resource.base.BasePresenter
import com.elbevio.cloudlearning.basewebview.bean.BucketTokenVoBean
import com.elbevio.cloudlearning.basewebview.bean.NativeUrlData
import com.elbevio.cloudlearning.basewebview.request.BaseWebRequest
import com.elbevio.cloudlearning.bcmpt.base.BcmptInitor
import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean
import com.elbevio.cloudlearning.bcmpt.bean.ClUserInfo
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant
import com.elbevio.cloudlearning.bcmpt.manager.AliYunFileHelper
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.elbevio.cloudlearning.bcmpt.utils.LoadingDialogUtils
import com.elbevio.cloudlearning.bcmpt.utils.Logger
import com.elbevio.cloudlearning.bcmpt.utils.StringUtils
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil

import java.io.File

//批量上传岛屿音频
class UploadAudioPresenter(private var mActivity: AppCompatActivity) :BasePresenter<UploadContract.View>,UploadContract.Presenter{

    /**
     * Null after detachView, so callbacks that finish later report nothing; every use goes through
     * a safe call.
     */
    var mView: UploadContract.View? = null
       /**
        * Working copy of the caller's list that holds the same NativeUrlData objects, so remote
        * URLs written into them by upload() are also seen through the caller's list.
        */
       private val needUploadBeans = ArrayList<NativeUrlData>()
    /**
     * Index of the last entry, not a count: a list of 3 entries gives 2, and the batch ends once
     * index reaches it.
     */
    private var needUpload=0
    /**
     * Position of the entry being uploaded; upload() and its callbacks share it, and it is reset
     * at the start of each batch.
     */
    private var index=0
    /**
     * Kept from the latest batch call; it picks the missing-file message and the helper's file
     * type, with "audio" used when it is null.
     */
    private var  fileType: String? = null
    private var  businessType: String? = null

    override fun attachView(baseView: UploadContract.View?) {
        this.mView=baseView
    }

    override fun detachView() {
        this.mView=null
    }

    override fun upLoadAliYunThenUpload(fileType: String?, businessType: String?, sentenceList: MutableList<NativeUrlData>) {
        this.fileType=fileType
        this.businessType=businessType
        // State is reset on every call, so only one batch should be in flight at a time, since an
        // earlier batch's callbacks would advance the same index.
        needUploadBeans.clear()
        index=0
        needUploadBeans.addAll(sentenceList)
        if(needUploadBeans.size>0){
            needUpload=needUploadBeans.size-1
            // Every path is checked before any upload starts, so a missing file stops the batch
            // and reports its 1-based position; an entry without a path is left for upload() to
            // skip. The lambda's index shadows the field, which stays 0.
            needUploadBeans.forEachIndexed { index, bean ->
                if(!StringUtils.isNullOrEmpty(bean.url)&&!FileUtil.isFileExists(bean.url)){
                    if (fileType=="audio"){
                        val info="啊哦，录制内容被清除了！请从第" + (index + 1) + "页开始重新跟读后再提交"
                        mView?.uploadFailure(info)
                        ToastUtil.showToastShort(BcmptInitor.context,info)
                    } else {
                        val info="第" + (index + 1) + "条文件不存在"
                        mView?.uploadFailure(info)
                        ToastUtil.showToastShort(BcmptInitor.context,info)
                    }
                    // Returning from inside forEachIndexed leaves the whole method, so no dialog
                    // is shown and nothing is uploaded.
                    return
                }
            }
            // The dialog stays up across the whole chain and is closed by whichever branch ends
            // it: a commit, a missing next file or a failed upload.
            LoadingDialogUtils.getInstance().showLoadingDialog(mActivity)
            upload(needUploadBeans[index])
        } else {
            // An empty list is submitted at once without showing the dialog;
            // commitNeedRecordAnswer still dismisses it.
            commitNeedRecordAnswer(needUploadBeans)
        }
    }

    /**
     * A single-file upload separate from the batch: it uses none of the batch fields and never
     * shows the loading dialog.
     */
    override fun getBucketSTSToken(
        area: String,
        projectName: String,
        uid: String,
        saveFilePath: String
    ) {

        BaseWebRequest.getBucketSTSToken(area, projectName, object :
            NetCallback<BucketTokenVoBean?>() {

            override fun onSuccess(data: BucketTokenVoBean?) {
                val listBean = AliYunPolicyBean.PolicyListBean()
                listBean.areaCode = area
                listBean.bucketName = data?.bucketName
                listBean.endpoint = data?.cnamehost
                listBean.uploadType = "ali"
                // The global policy list is cut down to this one entry, and the token built below
                // replaces the global token, both before the helper is set up.
                BcmptConstant.aliYunPolicyList.clear()
                BcmptConstant.aliYunPolicyList.add(listBean)
                val aliYunTokenBean = AliYunTokenBean()
                aliYunTokenBean.token = data?.token
                aliYunTokenBean.expiration=data?.expiration
                aliYunTokenBean.requestId=data?.requestId
                aliYunTokenBean.accessKeyId=data?.accessKeyId
                aliYunTokenBean.accessKeySecret=data?.accessKeySecret
                aliYunTokenBean.needDecrypt = false
                BcmptConstant.aliYunTokenBean = aliYunTokenBean
                val file = File(saveFilePath)
                // The remote name is allowPath + uid + current milliseconds + "." + the local
                // extension; for uid "u1" and a path ending in "rec.mp3" it becomes allowPath +
                // "u1" + millis + ".mp3".
                AliYunFileHelper.getInstance()
                    .setCustomFilePath(
                        data?.allowPath
                                + uid + System.currentTimeMillis() + "." + file.extension)
                    .initData(
                        "audio", //文件类型（audio）
                        "english-library",//业务类型
                        ClUserInfo.getInstance().getStudentId(),
                        saveFilePath,
                        object : AliYunFileHelper.AliYunUploadListener {
                            override fun success(fileUploadSuccessModule: FileUploadSuccessModule?) {
                                // A null module is ignored, so in that case the view hears nothing
                                // at all.
                                if (fileUploadSuccessModule != null ) {
                                    mView?.uploadSuccess(fileUploadSuccessModule)
                                }
                            }

                            override fun failure(code: String?, error: String?) {
                                mView?.uploadFailure("提交失败")
                            }

                            override fun progress(uploadByteSize: Long, bytesTotal: Long) {
                            }
                        }
                    )
            }

            // A failed token request and a failed upload both report the same message to the view.
            override fun onError(exception: ClHttpException?, message: String?) {
                mView?.uploadFailure("提交失败")
            }
        })
    }

    /**
     * Uploads one entry, or skips it when it has no path, and moves on from the success callback;
     * each step starts only after the previous upload returns, so files go up one at a time.
     */
    private fun upload(needUploadBean: NativeUrlData){
        if(StringUtils.isNullOrEmpty(needUploadBean.url)){
            //没有本地路径的条目直接跳过
            if (index<needUpload){
                // A skipped entry still advances the index. The next entry is uploaded (or skipped
                // too) only if its file exists or it has no path; otherwise only the dialog is closed.
                index++
                if(StringUtils.isNullOrEmpty(needUploadBeans[index].url)||FileUtil.isFileExists(needUploadBeans[index].url)){
                    upload(needUploadBeans[index])
                }else{
                    LoadingDialogUtils.getInstance().dismissDialog()
                }
            }else{
                // Reached when the last entry has no path; the list is submitted with such entries
                // left unchanged.
                if (needUploadBeans.size>0){
                    commitNeedRecordAnswer(needUploadBeans)
                }else{
                    LoadingDialogUtils.getInstance().dismissDialog()
                    mView?.uploadFailure("上传数据为空")
                    ToastUtil.showToastShort(BcmptInitor.context, "上传数据为空")
                }
            }
        }else{
            // Null batch types fall back to "english-island" here, whereas getBucketSTSToken
            // always uses "english-library".
            AliYunFileHelper.getInstance()
                .initData(
                    fileType?:"audio" , //文件类型（audio）
                    businessType?: "english-island",//业务类型
                    ClUserInfo.getInstance().getStudentId(), //学生ID
                    needUploadBean.url,
                    object : AliYunFileHelper.AliYunUploadListener {
                        override fun success(fileUploadSuccessModule: FileUploadSuccessModule?) {
                            if(fileUploadSuccessModule!=null){
                                // A success without a remote URL ends the batch like a failure,
                                // leaving the local file and this entry's path unchanged.
                                if (StringUtils.isNullOrEmpty(fileUploadSuccessModule.remoteURL)) {
                                    LoadingDialogUtils.getInstance().dismissDialog()
                                    val info = "上传异常，录音已保存本地"
                                    mView?.uploadFailure(info)
                                    ToastUtil.showToastShort(BcmptInitor.context, info)
                                } else {
                                    // The local path is replaced by the remote URL, so the list
                                    // given to submitToJs carries remote URLs for uploaded
                                    // entries. With 3 entries: entry 0 succeeds and index becomes
                                    // 1, entry 1 succeeds and index becomes 2, then entry 2
                                    // succeeds, 2 < 2 is false and the batch is committed.
                                    needUploadBean.url=fileUploadSuccessModule.remoteURL
                                    // The next file is checked again because it may have been
                                    // removed since the initial scan; one without a path is skipped.
                                    if (index < needUpload) {
                                        index++
                                        if (StringUtils.isNullOrEmpty(needUploadBeans[index].url) || FileUtil.isFileExists(needUploadBeans[index].url)) {
                                            upload(needUploadBeans[index])
                                        } else {
                                            val info: String = if ("audio" == fileType) {
                                                "啊哦，录制内容被清除了！请从第" + (index + 1) + "页开始重新跟读" +
                                                        "后再提交"
                                            } else {
                                                "第" + (index + 1) + "条文件不存在"
                                            }
                                            mView?.uploadFailure(info)
                                            ToastUtil.showToastShort(BcmptInitor.context, info)
                                            LoadingDialogUtils.getInstance().dismissDialog()
                                        }
                                    } else {
                                        commitNeedRecordAnswer(needUploadBeans)
                                    }
                                }
                            }else{
                                // A null module stops the batch; later entries are not uploaded
                                // and nothing is submitted.
                                mView?.uploadFailure("提交失败")
                                ToastUtil.showToastShort(BcmptInitor.context, "提交失败")
                                LoadingDialogUtils.getInstance().dismissDialog()
                            }
                        }

                        // Any upload error stops the batch at the current index; entries already
                        // uploaded keep their remote URLs, but nothing is submitted.
                        override fun failure(code: String, error: String) {
                            Logger.v("Island upload info:code:+$code error:$error")
                            LoadingDialogUtils.getInstance().dismissDialog()
                            mView?.uploadFailure("提交失败")
                            ToastUtil.showToastShort(BcmptInitor.context, "提交失败")
                        }

                        override fun progress(uploadByteSize: Long, bytesTotal: Long) {}
                    })
        }
    }

    /**
     * 提交
     * @param recordBeans
     */
    private fun commitNeedRecordAnswer(recordBeans: ArrayList<NativeUrlData>) {
        // Closing the dialog here covers both the end of a chain and the empty-list case, where it
        // was never shown.
        LoadingDialogUtils.getInstance().dismissDialog()
        mView?.submitToJs(recordBeans)
    }
}
