/*
 * Shows the result of correcting a photographed page. submitPic uploads the picture and passes the
 * returned task ID to getCorrectStatus, which keeps one RxJava interval in disposable and queries
 * the result on each tick. The first response whose status is not 1 stops the interval and goes to
 * setCorrectResult, which fills the image, the statistics text and the button, and may open a
 * certificate dialog. Every result path uses requireView, so disPoseInterval has to stop polling
 * before the view is destroyed.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garrora.xes.app.trackersdk.TrackAgent
import com.elbevio.basedatasupport.asm.MethodAgent
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.elbevio.cloudlearning.bcmpt.utils.LoadingDialogUtils
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil
import com.elbevio.cloudlearning.subjectivequestion.R
import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean
import com.elbevio.cloudlearning.subjectivequestion.bean.PicSubmitBean
import com.elbevio.cloudlearning.subjectivequestion.photo.base.PictureBaseFragment
import com.elbevio.cloudlearning.subjectivequestion.photo.manager.FileManager
import com.elbevio.cloudlearning.subjectivequestion.photo.presenter.TakePictureRequest
import com.elbevio.cloudlearning.subjectivequestion.photo.view.PictureCorrectCertDialog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.DialogLayer

class PictureCorrectFragment : PictureBaseFragment() {

    /**
     * Handle of the single polling interval. It is null until the first poll starts and is kept
     * after dispose, so getCorrectStatus can tell that polling has finished.
     */
    private var disposable: Disposable? = null

    /**
     * Read from the fragment arguments under the key "baseUrl". It becomes null when there are no
     * arguments or the key is absent.
     */
    private var baseUrl: String? = ""


    override fun bindLayout(): Int {
        return R.layout.subjective_fragment_picture_correct
    }

    override fun initView(view: View?) {
    }

    override fun doBusiness(context: Context?) {
        // Both this hook and onActivityCreated call initView. Reading the same argument twice
        // gives the same value.
        initView()
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tracks only the change to shown, not the change to hidden.
        if(!hidden){
            TrackAgent.getInstance().track("view", "view_cBvxwwOL", "013_4679", "", null)
        }
    }

    private fun initView() {
        baseUrl = arguments?.getString("baseUrl")
    }

    fun setCorrectResult(correctResultBean: CorrectResultBean) {
        // Status 2 shows the corrected image and statistics. Any other status that reaches here
        // takes the failure layout with the student's own photo.
        if (correctResultBean.status == 2) {  //批改成功，展示判题结果

            Glide.with(mContext)
                .load(correctResultBean.correctOssUrl)
                .transform(RoundedCornersTransformation(24, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(requireView().findViewById<ImageView>(R.id.img_picture_correct))
            // Any repeatFlag other than the string "0", including null, shows the tips panel.
            if (correctResultBean.repeatFlag == "0") {
                requireView().findViewById<ConstraintLayout>(R.id.cl_pic_correct_tips).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_pic_correct_tips).visibility = View.VISIBLE
            }

            // Example: 7 right out of 9 gives 0.7778 * 100 = 77.78, which Math.round makes 78,
            // shown as "78%".
            val percent =
                Math.round((correctResultBean.rightQuestionNum!!.toDouble() / correctResultBean.allQuestionNum!!.toDouble()) * 100)
                    .toString() + "%"
            requireView().findViewById<TextView>(R.id.tv_ques_correct_detail).text =
                getString(
                        R.string.subjective_pic_correct_detail,
                        correctResultBean.allQuestionNum,
                        correctResultBean.rightQuestionNum,
                        correctResultBean.wrongQuestionNum,
                        percent
                    )

            //展示合格证
            showCertDialog(correctResultBean.certificateOssUrl)

            requireView().findViewById<TextView>(R.id.btn_take_picture_another).text = "再拍一页"
            requireView().findViewById<TextView>(R.id.tv_ques_correct_detail).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ques_desc).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ques_correct_fail).visibility = View.GONE

        } else {  //批改失败，展示原图 + 重试按钮
            // The photo is loaded as a Bitmap into a custom target, so it can be rotated 90
            // degrees before display. The corrected image above goes straight into the ImageView
            // unrotated.
            Glide.with(mContext)
                .asBitmap()
                .load(correctResultBean.stuOssUrl)
                .transform(RoundedCornersTransformation(24, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // This runs only when the download completes, and requireView needs the view
                    // to still exist at that time.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        val bitmap = FileManager.rotateBitmap(resource, 90F)
                        requireView().findViewById<ImageView>(R.id.img_picture_correct).setImageBitmap(bitmap)


                    }
                })
            requireView().findViewById<TextView>(R.id.tv_ques_correct_fail).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ques_correct_detail).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_ques_desc).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_take_picture_another).text = "重试"

        }

        // The listener is set in both branches, so "retry" and "take another page" both just
        // finish the hosting activity. No new submission starts here.
        requireView().findViewById<TextView>(R.id.btn_take_picture_another).setOnClickListener { v ->
            MethodAgent.onViewClicked(v)
            MethodAgent.visualizedOnViewClicked(v)
            // When trackSwitch is on, the click returns before tracking and before finishing the
            // activity.
            if (MethodAgent.trackSwitch) {
                return@setOnClickListener
            }
            TrackAgent.getInstance().track("click", "click_Hg0ckZGl", "013_4679", "", null)
            activity?.finish()
        }
    }

    private fun showCertDialog(ossUrl: String?) { //合格证url
        Log.e("PicCorrectCertDialog=====","PicCorrectCertDialog显示了"+ossUrl)
        // A null or empty URL means there is no certificate, so nothing is shown, logged a second
        // time or tracked.
        if (!TextUtils.isEmpty(ossUrl)) {
            val dialog = PictureCorrectCertDialog(mContext)
            val layer: DialogLayer = AnyLayer.dialog(mContext)
                .contentView(dialog)
                .backgroundBlurPercent(0.01f)
                .backgroundColorInt(Color.parseColor("#99000000"))

            // The content view gets the layer and context through setData before show, so it is
            // prepared before it appears.
            dialog.setData(ossUrl,layer,mContext)
            layer.show()
            TrackAgent.getInstance().track("view", "view_83LqiSVD", "013_4679", "", null)
            Log.e("PicCorrectCertDialog=====","PicCorrectCertDialog显示了")
        }

    }

    private fun submitPic(url: String) {
        LoadingDialogUtils.getInstance().showLoadingDialog(mContext )
        // The loading dialog opens before this check and is closed later by the polling callbacks
        // or by this request's error callback.
        if (!TextUtils.isEmpty(url)) {
            // The single URL is wrapped in an array. On success the loading dialog stays open
            // while polling runs.
            TakePictureRequest.stuPictureSubmit(arrayOf(url), object : NetCallback<PicSubmitBean>() {
                override fun onSuccess(response: PicSubmitBean?) {
                    // A null response starts no polling, and nothing here closes the loading
                    // dialog.
                    response?.let {
                        val taskId = it.taskId
                        Log.d("PictureCorrectFragment:commitSuccess==>", "拍题上传成功，返回TaskID：$taskId")
                        getCorrectStatus(taskId)
                    }
                }

                override fun onError(error: ClHttpException?, message: String?) {
                    ToastUtil.showShortToast(mContext, message)
                    LoadingDialogUtils.getInstance().dismissDialog()
                    Log.d("PictureCorrectFragment:commitFail==>", "判题上传失败：$error,==$message")
                }
            })
        }

    }

    private fun getCorrectStatus(taskId: Long) {
        // A new interval starts only if none is active. A second call during polling is ignored
        // and keeps the first task ID.
        if (disposable == null || disposable!!.isDisposed) {
            // The first query fires after 1 s and then every 2 s, at 3 s, 5 s and so on.
            disposable = Observable.interval(1, 2, TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
                //延时1s后每隔2s轮询一次判题结果，拿到结果后停止轮询
                override fun accept(tick: Long?) {
                    TakePictureRequest.stuPictureCorrectResult(taskId, object : NetCallback<CorrectResultBean>() {
                        override fun onSuccess(response: CorrectResultBean?) {
                            // Status 1, or a null response, leaves the interval running for the
                            // next tick.
                            if (response != null && response.status != 1) {
                                LoadingDialogUtils.getInstance().dismissDialog()
                                // The interval is disposed before the view update, so no later
                                // tick queries the result again.
                                disPoseInterval()
                                setCorrectResult(response)

                            }
                        }

                        // The error shows a toast and closes the loading dialog. The interval
                        // itself is not disposed, so the next tick queries again.
                        override fun onError(error: ClHttpException?, message: String?) {
                            ToastUtil.showShortToast(mContext, message)
                            LoadingDialogUtils.getInstance().dismissDialog()
                            Log.d("PictureCorrectFragment:resultFail==>", "判题状态查询失败：$error,==$message")

                        }
                    })
                }
            })
        }

    }

    /**
     * Can be called any number of times. It does nothing when no interval exists or the interval
     * is already disposed.
     */
    internal fun disPoseInterval() {     //停止轮询
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }

    override fun onDestroyView() {
        // Polling is stopped before the view is torn down, so later ticks cannot reach requireView
        // once the view is gone.
        disPoseInterval()
        super.onDestroyView()
    }


}
