/*
 * Each method sends one request to baseUrl plus a path constant and routes the reply to the
 * matching pair of view methods.
 */
package com.elbevio.cloudlearning.login.photo.presenter

import android.content.Context
import com.elbevio.cloudlearning.login.bean.BucketSTSTokenBean
import com.elbevio.cloudlearning.login.bean.CorrectResultBean
import com.elbevio.cloudlearning.login.bean.PicSubmitBean
import com.elbevio.cloudlearning.subjectivequestion.photo.presenter.TakePictureRequest

/** The photo homework requests of the login screens, made as TakePictureRequest makes them. */
class PicturePresenter(private val view: PictureContract.View) {

    private var baseUrl: String? = null

    /**
     * Only baseUrl is kept; call this before any request, since every URL starts with it.
     */
    fun init(context: Context?, baseUrl: String?) {
        this.baseUrl = baseUrl
    }

    /**
     * The failure lambda passes the exception and its message as the view's error text.
     */
    fun queryBucketSTSToken() = TakePictureRequest.request(baseUrl + TakePictureRequest.STS_TOKEN, null,
            BucketSTSTokenBean::class.java, view::querySuccess) { view.queryFail(it, it.message!!) }

    fun stuPictureSubmit(picUrls: Array<String?>) = TakePictureRequest.request(baseUrl + TakePictureRequest.SUBMIT,
            mapOf("picUrls" to picUrls), PicSubmitBean::class.java, view::commitSuccess) { view.commitFail(it, it.message!!) }

    /**
     * The task id goes straight after CORRECT_RESULT, with no separator added here.
     */
    fun stuPictureCorrectResult(taskId: Long) = TakePictureRequest.request(baseUrl + TakePictureRequest.CORRECT_RESULT + taskId,
            null, CorrectResultBean::class.java, view::resultSuccess) { view.resultFail(it, it.message!!) }
}
