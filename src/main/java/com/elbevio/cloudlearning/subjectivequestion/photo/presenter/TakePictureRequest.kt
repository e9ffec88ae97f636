/*
 * The three photo-homework calls join baseUrl with a path constant and share one generic request:
 * a GET when there is no body, a POST of JSON otherwise. The private overload splits a NetCallback
 * into two lambdas, passing on only the response's data or the exception with its message. Each
 * call runs on its own thread and posts its outcome to the main looper, so callbacks may touch
 * views.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.presenter

import android.os.Handler
import android.os.Looper
import com.elbevio.app.hd.basecommon.net.BaseResponse
import com.elbevio.app.hd.basecommon.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.elbevio.cloudlearning.subjectivequestion.bean.BucketSTSTokenBean
import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean
import com.elbevio.cloudlearning.subjectivequestion.bean.PicSubmitBean
import com.garrora.xes.app.common.utils.GsonUtil
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection
import java.net.URL

/**
 * The photo homework requests to the backend at baseUrl. Each answer is {"data": …}; any other
 * HTTP status than 200 is an error, whose {"message": …} is handed on.
 */
object TakePictureRequest {
    const val STS_TOKEN = "/picture/stsToken"
    const val SUBMIT = "/picture/submit"
    const val CORRECT_RESULT = "/picture/correctResult?taskId="

    /**
     * Must be set before the first call. A null value is concatenated as text, so the URL becomes
     * "null/picture/stsToken", which fails to open and reaches the callback as the network error.
     */
    var baseUrl: String? = ""

    fun queryBucketSTSToken(callback: NetCallback<BucketSTSTokenBean>) =
            request(baseUrl + STS_TOKEN, null, BucketSTSTokenBean::class.java, callback)

    fun stuPictureSubmit(picUrls: Array<String>, callback: NetCallback<PicSubmitBean>) =
            request(baseUrl + SUBMIT, mapOf("picUrls" to picUrls), PicSubmitBean::class.java, callback)

    fun stuPictureCorrectResult(taskId: Long, callback: NetCallback<CorrectResultBean>) =
            request(baseUrl + CORRECT_RESULT + taskId, null, CorrectResultBean::class.java, callback)

    private fun <T> request(url: String, body: Any?, type: Class<T>, callback: NetCallback<T>) =
            request(url, body, type, { callback.onSuccess(it.data) }) { callback.onError(it, it.message) }

    /** A GET of url, or a POST of body as JSON, off the main thread; answers on the main thread. */
    fun <T> request(url: String, body: Any?, type: Class<T>,
                    success: (BaseResponse<T>) -> Unit, fail: (ClHttpException) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    // Writing a body makes HttpURLConnection send a POST; use closes the stream
                    // before the status is read.
                    conn.outputStream.use { it.write(GsonUtil.gson().toJson(body).toByteArray()) }
                }
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    val error = conn.errorStream?.reader()?.readText()
                    // runCatching covers a missing error stream, text that is not JSON and an
                    // absent message field; any of these falls back to the status-code message
                    // below.
                    val message = runCatching { GsonUtil.gson().fromJson(error, JsonObject::class.java).get("message").asString }
                    // Thrown here and caught below, where it passes through unchanged because it
                    // is already a ClHttpException; the fallback quotes the status, such as 500.
                    throw ClHttpException(message.getOrDefault("请求失败：${conn.responseCode}"), null)
                }
                val response: BaseResponse<T> = GsonUtil.gson().fromJson(conn.inputStream.reader(),
                        TypeToken.getParameterized(BaseResponse::class.java, type).type)
                main.post { success(response) }
            } catch (e: Exception) {
                // Any other failure, such as a timeout or a parse error, is wrapped with the fixed
                // network message and keeps the cause.
                val error = e as? ClHttpException ?: ClHttpException("网络异常，请重试", e)
                main.post { fail(error) }
            }
        }.start()
    }
}
