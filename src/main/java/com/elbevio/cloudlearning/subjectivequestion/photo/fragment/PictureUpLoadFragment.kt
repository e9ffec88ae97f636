/*
 * Shows a camera photo for review and sends it off for grading. The file at filePath is decoded
 * off the main thread and previewed turned 90°. The rotate button turns the preview further and
 * records the extra turn in rotateDegrees. A tick click compresses the file with that turn,
 * fetches a bucket token, uploads the file under a random name, submits the remote URL and polls
 * every two seconds with the returned task id. The tick button spins and stays disabled through
 * this chain, and each error callback calls stopAnim to re-enable it.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.garrora.xes.app.common.utils.GsonUtil
import com.garrora.xes.app.trackersdk.TrackAgent
import com.elbevio.basedatasupport.asm.MethodAgent
import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean
import com.elbevio.cloudlearning.bcmpt.bean.ClUserInfo
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant
import com.elbevio.cloudlearning.bcmpt.manager.AliYunFileHelper
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil
import com.elbevio.cloudlearning.subjectivequestion.R
import com.elbevio.cloudlearning.subjectivequestion.bean.BucketSTSTokenBean
import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean
import com.elbevio.cloudlearning.subjectivequestion.bean.PicSubmitBean
import com.elbevio.cloudlearning.subjectivequestion.photo.base.PictureBaseFragment
import com.elbevio.cloudlearning.subjectivequestion.photo.manager.FileManager
import com.elbevio.cloudlearning.subjectivequestion.photo.manager.ImageCompressor
import com.elbevio.cloudlearning.subjectivequestion.photo.presenter.TakePictureRequest

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PictureUpLoadFragment: PictureBaseFragment() {

    // 压缩前的文件路径
    private var filePath: String? = ""

    /**
     * Copied into the shared TakePictureRequest.baseUrl, so every later request of this screen
     * goes to that host.
     */
    private var baseUrl: String? = ""
    /**
     * Replaced on each tick click by the config's maxSize when present; otherwise the previous
     * value stays, 200 at first.
     */
    var targetSizeKB = 200     //期望的图片大小
    /**
     * The polling subscription; getCorrectStatus starts a new one only when this is null or
     * already disposed.
     */
    private var disposable: Disposable? = null
    /**
     * Parsed from the pictureConfig argument; stays null when that argument is missing, since Gson
     * returns null for null input.
     */
    private var pictureConfig: JsonObject? = null
    /**
     * Built lazily in startAnim and dropped in stopAnim, so each start after a stop gets a fresh
     * animator.
     */
    private var rotationAnim: ObjectAnimator? = null
    /**
     * The preview bitmap, kept so each rotate press turns the current picture rather than the file
     * again.
     */
    private var rotatePic: Bitmap? = null
    // The turn the user gave the photo that filePath does not carry yet; the compressed file gets it.
    private var rotateDegrees = 0f
    /**
     * Receives the final grading result; set by the host through correctResult(...).
     */
    var correctResult: ((CorrectResultBean) -> Unit)? = null


    override fun initView(view: View) {}

    override fun bindLayout() = R.layout.subjective_fragment_picture_upload

    override fun doBusiness(context: Context) {
        initView()
        initListener()
    }

    private fun initView() {
        filePath = arguments?.getString("filePath")
        baseUrl = arguments?.getString("baseUrl")
        val configJson = arguments?.getString("pictureConfig")

        baseUrl?.let {
            TakePictureRequest.baseUrl = it
        }

        pictureConfig = GsonUtil.gson().fromJson(configJson,JsonObject::class.java)

        requireView().findViewById<ImageView>(R.id.btn_tick)?.isEnabled = true

        //初始化相机图片
        CoroutineScope(Dispatchers.IO).launch {
            val inputByte = filePath?.let { FileManager.loadInputBuffer(it) }
            val bitmapIn = inputByte?.let { FileManager.decodeBitmap(it,0,it.size) }
            // The preview is turned 90° from the decoded bytes. rotateDegrees stays 0, so this
            // turn is not counted as a user turn.
            rotatePic = bitmapIn?.let { FileManager.rotateBitmap(it,90f) }
            // The view is gone when the screen was closed meanwhile; then nothing is shown.
            view?.findViewById<ImageView>(R.id.photo_view)?.post {
                // The post runs later, so the view is checked again before requireView is used.
                if (view == null) return@post
                Glide.with(this@PictureUpLoadFragment)
                        .load(rotatePic)
                        .transform(RoundedCornersTransformation(24, 0))
                        .into(requireView().findViewById<ImageView>(R.id.photo_view))
            }
        }

    }


    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.btn_tick).setOnClickListener {
            MethodAgent.onViewClicked(it)
            MethodAgent.visualizedOnViewClicked(it)
            if (MethodAgent.trackSwitch) return@setOnClickListener

            TrackAgent.getInstance().track("click", "click_k8VzaGM7", "013_4679", "", null)

            // Disables the tick button, so a second click cannot start a parallel upload until
            // stopAnim runs.
            startAnim()
            val outputImage = mContext?.filesDir

            // For example, config {"maxSize":300} gives 300 KB; without the key the current value
            // is kept.
            targetSizeKB = pictureConfig?.get("maxSize")?.asInt ?: targetSizeKB
            // The turn is captured now, so the subtraction after compression removes exactly this
            // amount. Suppose rotateDegrees is 180 at the click and the user presses rotate once
            // during compression, making it 270; then 270 − 180 leaves 90 for the next upload.
            val degrees = rotateDegrees
            ImageCompressor.compressImageToTargetSize(filePath, targetSizeKB, mContext, "$outputImage", degrees, object : ImageCompressor.OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File) {
                    Log.e("PictureUpLoadFragment:onSuccess==>","压缩后的图片输出：$file")
                    // From here on filePath points at the compressed output, so a later click
                    // compresses that file again rather than the camera original. It is turned
                    // already, so only later turns are left for it.
                    filePath = file.toString()
                    rotateDegrees -= degrees
                    TakePictureRequest.queryBucketSTSToken(object : NetCallback<BucketSTSTokenBean>() {
                        override fun onSuccess(response: BucketSTSTokenBean?) {
                            // A null token body only ends the spinner; nothing is uploaded.
                            response ?: return stopAnim()
                            upLoadPic(response)
                        }

                        override fun onError(error: ClHttpException?, message: String?) {
                            ToastUtil.showShortToast(mContext, message)
                            stopAnim()
                            Log.d("PictureUpLoadFragment:queryFail==>","获取临时Token失败：${error},==${message}")
                        }

                    })
                }

                override fun onError(e: Throwable) {
                    Log.e("PictureUpLoadFragment:onError==>","错误日志：$e")
                    stopAnim()
                    ToastUtil.showShortToast(mContext, "图片压缩失败，请重试")
                }

            })

        }

        requireView().findViewById<ImageView>(R.id.btn_picture_rotate).setOnClickListener {
            MethodAgent.onViewClicked(it)
            MethodAgent.visualizedOnViewClicked(it)
            if (MethodAgent.trackSwitch) return@setOnClickListener

            // Each press turns the shown bitmap a further 90°, and the upload as far when it is
            // compressed.
            rotatePic = rotatePic?.let {
                rotateDegrees = (rotateDegrees + 90) % 360
                FileManager.rotateBitmap(it,90f)
            }
            // Posting defers the Glide load until the view's message queue runs it.
            requireView().findViewById<ImageView>(R.id.photo_view).post {
                Glide.with(this@PictureUpLoadFragment)
                        .load(rotatePic)
                        .transform(RoundedCornersTransformation(24, 0))
                        .into(requireView().findViewById<ImageView>(R.id.photo_view))
            }

        }

    }

    /**
     * Rebuilds the shared BcmptConstant policy list as a single entry and replaces the shared
     * token. These globals then describe this response's bucket for whatever reads them next,
     * before the upload starts.
     */
    fun upLoadPic(paramsBean: BucketSTSTokenBean) {

        val policyListBean = AliYunPolicyBean.PolicyListBean()
        policyListBean.areaCode = ClUserInfo.getInstance().areaCode
        policyListBean.bucketName = paramsBean.bucketName
        policyListBean.endpoint = paramsBean.cnamehost
        policyListBean.uploadType = "ali"

        BcmptConstant.aliYunPolicyList.clear()
        BcmptConstant.aliYunPolicyList.add(policyListBean)

        val aliYunTokenBean = AliYunTokenBean()
        aliYunTokenBean.token = paramsBean.token
        aliYunTokenBean.expiration = paramsBean.expiration
        aliYunTokenBean.requestId = paramsBean.requestId
        aliYunTokenBean.accessKeyId = paramsBean.accessKeyId
        aliYunTokenBean.accessKeySecret = paramsBean.accessKeySecret
        aliYunTokenBean.isNeedDecrypt = false

        BcmptConstant.aliYunTokenBean = aliYunTokenBean

        // The extension is the text after the last dot in the whole path, e.g. ".../out.jpeg"
        // gives "<uuid>.jpeg". The "jpg" fallback applies only when filePath is null.
        val picFileName = filePath?.split(".")
        val allowFileName = "${UUID.randomUUID()}."+(picFileName?.get(picFileName.size - 1)?:"jpg")

        // Joined without an added separator, so allowPath must end where the uid folder begins.
        // For example, "img/" + "42/" + name gives "img/42/<uuid>.jpeg".
        val allowPath = paramsBean.allowPath+"${ClUserInfo.getInstance().uid}/$allowFileName"


        // Uploads the file at filePath, which by now is the compressed output set in the
        // compressor's onSuccess.
        AliYunFileHelper.getInstance().setCustomFilePath(allowPath).initData("image",
                "other", null, filePath, object : AliYunFileHelper.AliYunUploadListener {
            override fun progress(currentLength: Long, totalLength: Long) {
                Log.d("PictureUpLoadFragment:AliYunUploadListener==>","progress：currentLength==${currentLength},==${totalLength}")
            }

            override fun success(successModule: FileUploadSuccessModule) {
                Log.d("PictureUpLoadFragment:AliYunUploadListener==>","success：remoteURL==${successModule.remoteURL}")
                // Upload success moves on to the submit step with the file's remote URL.
                submitPic(successModule.remoteURL)
            }

            override fun failure(errorCode: String?, errorMessage: String?) {
                Log.d("PictureUpLoadFragment:AliYunUploadListener==>","failure：errorCode==$errorCode,errorMessage==$errorMessage")
                stopAnim()
                ToastUtil.showShortToast(mContext, "图片上传失败，请重试")
            }
        })

    }

    private fun submitPic(picUrl: String) {
        if (picUrl.isNullOrEmpty()) return
        TakePictureRequest.stuPictureSubmit(arrayOf(picUrl), object : NetCallback<PicSubmitBean>() {
            override fun onSuccess(response: PicSubmitBean?) {
                // The returned task id starts polling; the spinner keeps running until the polling
                // answer or an error stops it.
                response?.taskId?.let {
                    Log.d("PictureUpLoadFragment:commitSuccess==>","拍题上传成功，返回TaskID：$it")
                    getCorrectStatus(it)
                }
            }

            override fun onError(error: ClHttpException?, message: String?) {
                ToastUtil.showShortToast(mContext, message)
                stopAnim()
                Log.d("PictureUpLoadFragment:commitFail==>","判题上传失败：${error},==${message}")
            }
        })
    }

    private fun getCorrectStatus(taskId: Long) {
        // Only one poll runs at a time: a call while a live subscription exists keeps the old
        // task. Observable.interval emits first after 1 s, then every 2 s, on RxJava's computation
        // scheduler by default.
        if (disposable == null || disposable!!.isDisposed) {
            disposable = Observable.interval(1, 2, TimeUnit.SECONDS)
                    .subscribe(CorrectStatusConsumer(this@PictureUpLoadFragment,taskId))
        }
    }


    /**
     * Lets the host register the result listener that the result callback invokes.
     */
    fun correctResult(result: (CorrectResultBean) -> Unit) {
        correctResult = result
    }


    /**
     * Disposing leaves the reference in place, which is why getCorrectStatus checks isDisposed as
     * well as null. Repeated calls do nothing.
     */
    fun disPoseInterval() {
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    fun startAnim() {
        requireView().findViewById<ImageView>(R.id.btn_tick)?.setImageResource(R.drawable.subjective_icon_photo_view_load)
        requireView().findViewById<ImageView>(R.id.btn_tick)?.isEnabled = false

        // One full turn per second, linear and repeating without end, until stopAnim cancels it.
        if (rotationAnim == null) {
            rotationAnim = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.btn_tick), "rotation", 0f, 360f)
            rotationAnim?.apply {
                duration = 1000
            }
            rotationAnim?.interpolator = LinearInterpolator()
            rotationAnim?.repeatCount = ValueAnimator.INFINITE
            rotationAnim?.repeatMode = ValueAnimator.RESTART
        }
        // Ending or cancelling resets the tick icon to upright; otherwise it would stay at
        // whatever angle the cancel caught.
        rotationAnim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.btn_tick)?.rotation = 0f
            }

            override fun onAnimationCancel(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.btn_tick)?.rotation = 0f
            }
        })
        rotationAnim?.start()
    }

    fun stopAnim() {
        // A request may fail after the screen was closed; there is no view left then.
        view?.findViewById<ImageView>(R.id.btn_tick)?.setImageResource(R.drawable.subjective_icon_photo_view_tick)
        view?.findViewById<ImageView>(R.id.btn_tick)?.isEnabled = true
        if (rotationAnim?.isRunning == true) {
            rotationAnim?.cancel()
        }
        // Dropping the animator with its listener makes the next startAnim build and configure a
        // new one.
        rotationAnim = null
    }

    override fun onDestroyView() {
        // Stops polling and the animator while the view still exists. The cancel listener's
        // requireView then succeeds, and no poll reaches a fragment without a view.
        disPoseInterval()
        stopAnim()
        super.onDestroyView()
    }

}
