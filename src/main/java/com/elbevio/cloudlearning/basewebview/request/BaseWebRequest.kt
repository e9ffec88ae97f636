/*
 * getBucketSTSToken builds an encoded query path. A new thread then sends a GET for it, relative
 * to backend.url, and parses the body with Gson. Both the parsed data and any failure are posted
 * to a Handler on the main looper, so the caller gets exactly one callback on the main thread.
 */
package com.elbevio.cloudlearning.basewebview.request

import android.os.Handler
import android.os.Looper
import com.elbevio.app.hd.basecommon.net.BaseResponse
import com.elbevio.cloudlearning.basewebview.bean.BucketTokenVoBean
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException
import com.elbevio.cloudlearning.bcmpt.net.NetCallback
import com.garrora.xes.app.common.utils.GsonUtil
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Requests of the web-page screens to the app's backend, whose address is the setting
 * `backend.url`; each runs off the main thread and answers on it.
 */
object BaseWebRequest {

    /** Asks for an OSS bucket token of the area and project; the answer carries it under "data". */
    @JvmStatic
    fun getBucketSTSToken(area: String, projectName: String, callback: NetCallback<BucketTokenVoBean?>) {
        // URLEncoder writes a space as "+": area "a b" becomes "area=a+b".
        val path = "web/bucketStsToken?area=" + URLEncoder.encode(area, "UTF-8") +
                "&projectName=" + URLEncoder.encode(projectName, "UTF-8")
        // Bound to the main looper whatever thread calls this method.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(URL(System.getProperty("backend.url")), path).openConnection() as HttpURLConnection
                // Reading responseCode sends the request; any status other than 200, even another
                // 2xx, becomes an IOException and so an onError.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP " + connection.responseCode)
                }
                val response: BaseResponse<BucketTokenVoBean> = GsonUtil.gson().fromJson(
                    InputStreamReader(connection.inputStream, Charsets.UTF_8),
                    object : TypeToken<BaseResponse<BucketTokenVoBean>>() {}.type)
                // data is null when the JSON has no "data" field, and onSuccess then gets null; an
                // empty body makes Gson return null, so reading response.data throws and the catch
                // reports an error.
                mainHandler.post { callback.onSuccess(response.data) }
            } catch (e: Exception) {
                // e.message can be null, and then both the exception's message and the text
                // argument are null.
                mainHandler.post { callback.onError(ClHttpException(e.message, e), e.message) }
            }
        }.start()
    }
}
