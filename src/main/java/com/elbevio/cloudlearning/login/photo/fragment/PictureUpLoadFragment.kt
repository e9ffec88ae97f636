/*
 * Shows the photo passed in the arguments, lets the user turn it in 90-degree steps, then
 * compresses it, uploads it and submits it for checking, and polls until a result arrives. One
 * tick click starts a chain of callbacks. ImageCompressor's onSuccess asks the presenter for a
 * bucket STS token, and querySuccess starts the upload. A successful upload submits the remote
 * URL, commitSuccess starts polling with the returned task id, and resultSuccess hands a final
 * result to the callback set through correctResult. filePath, rotateDegrees, the polling
 * disposable and the spinner animator carry state between these steps, and each failure callback
 * shown stops the spinner so the user can tap again.
 */
package com.elbevio.cloudlearning.login.photo.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.garrora.xes.app.common.utils.GsonUtil
import com.garrora.xes.app.trackersdk.TrackAgent
import com.elbevio.app.hd.basecommon.bean.UserInfo
import com.elbevio.app.hd.basecommon.net.BaseResponse
import com.elbevio.app.hd.basecommon.net.ClHttpException
import com.elbevio.app.hd.basecommon.utils.ToastUtil
import com.elbevio.basedatasupport.asm.MethodAgent
import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant
import com.elbevio.cloudlearning.bcmpt.manager.AliYunFileHelper
import com.elbevio.cloudlearning.login.bean.BucketSTSTokenBean
import com.elbevio.cloudlearning.login.bean.CorrectResultBean
import com.elbevio.cloudlearning.login.bean.PicSubmitBean
import com.elbevio.cloudlearning.login.photo.base.PictureBaseFragment
import com.elbevio.cloudlearning.login.photo.manager.FileManager
import com.elbevio.cloudlearning.login.photo.manager.ImageCompressor
import com.elbevio.cloudlearning.login.photo.presenter.PictureContract
import com.elbevio.cloudlearning.login.photo.presenter.PicturePresenter
import com.elbevio.login.R
import com.elbevio.login.databinding.BcFragmentPictureUploadBinding
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 拍照上传
 */
class PictureUpLoadFragment : PictureBaseFragment<PicturePresenter>(), PictureContract.View {
    /**
     * Set by correctResult() and invoked from resultSuccess with a final result; while it is null,
     * a result is dropped.
     */
    private var correctResult: ((CorrectResultBean) -> Unit)? = null
    /**
     * Built in startAnim only when null, and set back to null by stopAnim, so each new attempt
     * gets a new animator.
     */
    private var rotationAnim: ObjectAnimator? = null

    /**
     * Starts as the path from the arguments and is replaced by the compressed file's path in
     * onSuccess.
     */
    private var filePath: String? = ""
    private var baseUrl: String? = ""
    /**
     * Parsed from the "pictureConfig" argument; only its "maxSize" entry is read, as the
     * compression target in KB.
     */
    private var pictureConfig: JsonObject? = null
    /**
     * Live while the result is being polled; getCorrectStatus starts no second subscription while
     * this one is not disposed.
     */
    private var disposable: Disposable? = null
    /**
     * The bitmap on screen; each rotate tap replaces it with a turned copy. It stays null if the
     * file could not be read, and then rotate taps change nothing.
     */
    private var rotatePic: Bitmap? = null
    // The turn the user gave the photo that filePath does not carry yet; the compressed file gets it.
    private var rotateDegrees = 0f
    /**
     * Used when the config has no "maxSize"; a configured value overwrites it on each tick click
     * and is kept afterwards.
     */
    private var targetSizeKB = 200
    private lateinit var mhBinding: BcFragmentPictureUploadBinding
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // All later view access goes through mhBinding, so initView and the listeners depend on
        // this having run first.
        mhBinding = BcFragmentPictureUploadBinding.inflate(inflater, container, false)
        return mhBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        filePath = arguments?.getString("filePath")
        baseUrl = arguments?.getString("baseUrl")
        val config = arguments?.getString("pictureConfig")
        if (null != mPresenter) {
            // An existing presenter is reused; otherwise one is created. Either way it is
            // initialised with the baseUrl from the arguments.
            mPresenter.init(mContext, baseUrl)
        } else {
            mPresenter = PicturePresenter(this)
            mPresenter.init(mContext, baseUrl)
        }
        // Gson returns null for a null string, so a missing config leaves pictureConfig null and
        // the default target size in use.
        pictureConfig = GsonUtil.gson().fromJson(
                config,
                JsonObject::class.java
        )
        mhBinding.btnTick.isEnabled = true
        // 启动携程异步线程读取图片
        CoroutineScope(Dispatchers.IO).launch {
            // The file is read and decoded on the IO dispatcher; only the posted block touches the
            // view, on the main thread.
            val buf = filePath?.let { FileManager.loadInputBuffer(it) }
            rotatePic = if (buf != null) FileManager.decodeBitmap(buf, 0, buf.size) else null
            mhBinding.photoView.post {
                Glide.with(this@PictureUpLoadFragment).load(rotatePic).into(mhBinding.photoView)
            }
        }
    }

    private fun initListener() {
        mhBinding.btnTick.setOnClickListener {
            MethodAgent.onViewClicked(it)
            MethodAgent.visualizedOnViewClicked(it)
            // While MethodAgent.trackSwitch is true, a click ends here and nothing is compressed
            // or uploaded.
            if (MethodAgent.trackSwitch) return@setOnClickListener
            TrackAgent.getInstance().track("click", "click_k8VzaGM7", "013_4679", "", null)
            // startAnim disables the tick button, so a second tap cannot start another compression
            // while one runs.
            startAnim()
            val descDir = mContext?.filesDir
            val maxSize = pictureConfig?.get("maxSize")
            // For example, a config of {"maxSize":150} compresses towards 150 KB; with no such key
            // the previous value, 200 at first, stays.
            targetSizeKB = if (null != maxSize) maxSize.asInt else targetSizeKB
            // Compression uses a snapshot of the rotation. Say it is 90 at the tap and the user
            // turns once more before onSuccess, so rotateDegrees becomes 180. onSuccess subtracts
            // 90, which leaves 90 for the compressed file.
            val degrees = rotateDegrees
            ImageCompressor.compressImageToTargetSize(
                    filePath,
                    targetSizeKB,
                    mContext,
                    descDir.toString(),
                    degrees,
                    object : ImageCompressor.OnCompressListener {
                        override fun onStart() {}
                        override fun onSuccess(compressFile: File) {
                            Log.e("PictureUpLoadFragment:onSuccess==>", "压缩后的图片输出：$compressFile")
                            // From here on filePath points at the compressed file, so the upload
                            // and the extension both use it. It is turned already, so only later
                            // turns are left for it.
                            filePath = compressFile.toString()
                            rotateDegrees -= degrees
                            // The next step of the chain continues in querySuccess or queryFail.
                            mPresenter.queryBucketSTSToken()
                        }

                        override fun onError(throwable: Throwable) {
                            Log.e("PictureUpLoadFragment:onError==>", "错误日志：$throwable")
                            // Stopping the spinner re-enables the tick button, so the user can try
                            // again.
                            stopAnim()
                            ToastUtil.showShortToast(mContext, "图片压缩失败，请重试")
                        }
                    }
            )
        }
        mhBinding.btnPictureRotate.setOnClickListener {
            MethodAgent.onViewClicked(it)
            MethodAgent.visualizedOnViewClicked(it)
            if (MethodAgent.trackSwitch) return@setOnClickListener
            // Each tap turns the current bitmap by a further 90 degrees, so four taps bring it
            // back to the start. The upload is turned as far when it is compressed.
            rotatePic = rotatePic?.let { bitmap ->
                rotateDegrees = (rotateDegrees + 90) % 360
                // Only the displayed bitmap turns here; the file on disk is turned when it is
                // compressed.
                FileManager.rotateBitmap(bitmap, 90f)
            }
            mhBinding.photoView.post {
                Glide.with(this@PictureUpLoadFragment).load(rotatePic).into(mhBinding.photoView)
            }
        }
    }

    /**
     * Writes the shared BcmptConstant policy list and token from the STS response, then starts the
     * upload. The list is cleared first, so it holds just this one entry.
     */
    private fun upLoadPic(paramsBean: BucketSTSTokenBean) {
        val bean = AliYunPolicyBean.PolicyListBean()
        val instance = UserInfo.getInstance()
        bean.areaCode = instance.areaCode
        bean.bucketName = paramsBean.bucketName
        bean.endpoint = paramsBean.cnamehost
        bean.uploadType = "ali"
        BcmptConstant.aliYunPolicyList.clear()
        BcmptConstant.aliYunPolicyList.add(bean)

        // AliYunTokenBean
        val tokenBean = AliYunTokenBean()
        tokenBean.token = paramsBean.token
        tokenBean.expiration = paramsBean.expiration
        tokenBean.requestId = paramsBean.requestId
        tokenBean.accessKeyId = paramsBean.accessKeyId
        tokenBean.accessKeySecret = paramsBean.accessKeySecret
        tokenBean.isNeedDecrypt = false
        BcmptConstant.aliYunTokenBean = tokenBean

        val picSplit = filePath?.split(".")
        // The extension is the text after the last dot, for example "jpeg" for ".../x.jpeg"; a
        // null filePath gives "jpg".
        val type = picSplit?.last() ?: "jpg"
        // allowPath is joined with no separator, so any slash has to come from it. For example,
        // allowPath "up/" and uid 42 give "up/42/<uuid>.jpg".
        val customFilePath = paramsBean.allowPath + instance.uid + "/" + UUID.randomUUID().toString() + "." + type

        AliYunFileHelper.getInstance().setCustomFilePath(customFilePath)
                .initData<Any>("image", "other", null, filePath, object :
                        AliYunFileHelper.AliYunUploadListener {
                    // Progress is only logged; the spinner does not reflect it.
                    override fun progress(currentLength: Long, totalLength: Long) {
                        Log.d("PictureUpLoadFragment:AliYunUploadListener==>", "progress：currentLength==$currentLength,==$totalLength")
                    }

                    override fun success(successModule: FileUploadSuccessModule) {
                        Log.d("PictureUpLoadFragment:AliYunUploadListener==>", "success：remoteURL==" + successModule.remoteURL)
                        // The chain goes on to submitPic with the uploaded file's URL.
                        submitPic(successModule.remoteURL)
                    }

                    override fun failure(errorCode: String?, errorMessage: String?) {
                        Log.d("PictureUpLoadFragment:AliYunUploadListener==>", "failure：errorCode==$errorCode,errorMessage==$errorMessage")
                        stopAnim()
                        ToastUtil.showShortToast(mContext, "图片上传失败，请重试")
                    }

                })
    }

    private fun submitPic(picUrl: String) {
        // An empty URL submits nothing, and the spinner keeps running.
        if (!TextUtils.isEmpty(picUrl)) {
            // The presenter takes an array of URLs; this sends one.
            val picArr = arrayOf<String?>(picUrl)
            mPresenter.stuPictureSubmit(picArr)
        }
    }

    private fun getCorrectStatus(id: Long) {
        if (null == disposable || disposable!!.isDisposed) {
            // The first tick comes after 1 second and the next ones every 2 seconds. Each tick
            // asks for the result of the same id and ignores the tick number. A call made while
            // polling is live keeps polling the earlier id.
            disposable =
                    Observable.interval(1, 2, TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
                        override fun accept(tick: Long?) {
                            mPresenter.stuPictureCorrectResult(id)
                        }
                    })
        }
    }

    private fun disPoseInterval() {
        // The disposed handle is kept, so getCorrectStatus sees isDisposed and can start polling
        // again.
        disposable?.let {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * Swaps in the loading icon, disables the button and spins it once per second without end
     * until stopAnim cancels it.
     */
    fun startAnim() {
        mhBinding.btnTick.setImageResource(R.drawable.bc_icon_photo_view_load)
        mhBinding.btnTick.isEnabled = false
        if (null == rotationAnim) {
            rotationAnim = ObjectAnimator.ofFloat(mhBinding.btnTick, "rotation", 0f, 360f)
            rotationAnim?.apply {
                duration = 1000
                interpolator = LinearInterpolator() //线性差值器，速度恒定
                repeatCount = ValueAnimator.INFINITE //重复次数，取值范围为int，INFINITE表示无限循环
                repeatMode = ValueAnimator.RESTART // RESTART表示每次循环都从头开始
            }
        }
        rotationAnim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                mhBinding.btnTick.rotation = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                mhBinding.btnTick.rotation = 0f
            }
        }) //结束或取消时复位旋转角度
        rotationAnim?.start()
    }

    /**
     * Restores the tick icon and the button, and works when no animation is running too.
     */
    fun stopAnim() {
        mhBinding.btnTick.setImageResource(R.drawable.bc_icon_photo_view_tick)
        mhBinding.btnTick.isEnabled = true
        if (null != rotationAnim && rotationAnim!!.isRunning) {
            rotationAnim!!.cancel()
        }
        rotationAnim = null
    }

    override fun onDestroyView() {
        // Ends polling and the spinner while mhBinding still refers to this view.
        disPoseInterval()
        stopAnim()
        super.onDestroyView()
    }

    /**
     * The contract's loading and state methods do nothing here; progress shows only through the
     * tick-button spinner.
     */
    override fun showLoadingDialog() {}

    override fun showLoadingDialog(message: String?) {}

    override fun showLoadingDialogNoBack(message: String?) {}

    override fun delayShowLoadingDialog(time: Long) {}

    override fun delayShowLoadingDialog(message: String?, time: Long) {}

    override fun delayShowLoadingDialogNoBack(message: String?, time: Long) {}

    override fun hideLoadingDialog() {}

    override fun delayHideLoadingDialog() {}

    override fun showErrorMsg(msg: String?) {}

    override fun stateMain() {}

    override fun stateEmpty() {}

    override fun stateEmpty(message: String?, icon: Int) {}

    override fun stateLoading() {}

    override fun delayStateMain() {}

    override fun delayStateLoading(time: Long) {}

    override fun stateLoading(message: String?) {}

    override fun delayStateLoading(message: String?, time: Long) {}

    override fun stateError() {}

    override fun stateError(message: String?, icon: Int, actionText: String?) {}

    override fun stateError(
            message: String?,
            icon: Int,
            action: String?,
            actionListener: View.OnClickListener?
    ) {
    }

    override fun querySuccess(response: BaseResponse<BucketSTSTokenBean>) {
        // A response without data ends the attempt without a toast.
        if (null == response.data) {
            stopAnim()
            return
        }
        upLoadPic(response.data!!)
    }

    override fun queryFail(clHttpException: ClHttpException, error: String) {
        ToastUtil.showShortToast(mContext, error)
        stopAnim()
        Log.d("PictureUpLoadFragment:queryFail==>", "获取临时Token失败：$clHttpException,==$error")
    }

    override fun commitSuccess(response: BaseResponse<PicSubmitBean>) {
        // Without data, no polling starts and the spinner keeps running.
        if (null != response.data) {
            val taskId = response.data.taskId
            Log.d("PictureUpLoadFragment:commitSuccess==>", "拍题上传成功，返回TaskID：$taskId")
            getCorrectStatus(taskId)
        }
    }

    override fun commitFail(clHttpException: ClHttpException, error: String) {
        ToastUtil.showShortToast(mContext, error)
        stopAnim()
        Log.d("PictureUpLoadFragment:commitFail==>", "判题上传失败：$clHttpException,==$error")
    }

    override fun resultSuccess(response: BaseResponse<CorrectResultBean>) {
        // Status 1 keeps polling, as does a response without data. Any other status ends polling
        // and the spinner and passes the result on.
        if (null != response.data && response.data.status != 1) {
            disPoseInterval()
            stopAnim()
            correctResult?.invoke(response.data)
        }
    }

    override fun resultFail(clHttpException: ClHttpException, error: String) {
        ToastUtil.showShortToast(mContext, error)
        // Polling ends here as on a final result, so the next submit polls its own task.
        disPoseInterval()
        stopAnim()
        Log.d("PictureUpLoadFragment:resultFail==>", "判题状态查询失败：$clHttpException,==$error")
    }

    /**
     * Registers the receiver of the final result, replacing any earlier one.
     */
    fun correctResult(result: (CorrectResultBean) -> Unit) {
        correctResult = result
    }
}
