/*
 * Fetches upload settings on a new thread per call and hands the parsed data, or the failure, to a
 * NetCallback on the main thread.
 */
package com.elbevio.cloudlearning.classlearn.videohomework;

import android.os.Handler;
import android.os.Looper;

import com.elbevio.app.hd.basecommon.net.BaseResponse;
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException;
import com.elbevio.cloudlearning.bcmpt.net.NetCallback;
import com.garrora.xes.app.common.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** GETs the upload credentials from baseUrl; the answer carries them under "data". */
public class HomeworkVideoUploadParamsRequest {
    private final String baseUrl;

    public HomeworkVideoUploadParamsRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Runs off the main thread and answers on it. */
    public void enqueue(NetCallback<HomeworkVideoUploadParamsBean> callback) {
        // A main-looper handler makes the callback run on the main thread, whatever thread called
        // enqueue.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
                // getResponseCode sends the request; any status but 200 becomes an IOException
                // such as "HTTP 404", which lands in onError.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // The TypeToken keeps the generic type, so Gson builds data as
                // HomeworkVideoUploadParamsBean rather than a map.
                BaseResponse<HomeworkVideoUploadParamsBean> response = GsonUtil.gson().fromJson(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8),
                        new TypeToken<BaseResponse<HomeworkVideoUploadParamsBean>>() { }.getType());
                mainHandler.post(() -> callback.onSuccess(response.getData()));
            } catch (Exception e) {
                // Any failure, including a malformed baseUrl or an unparseable body, reaches
                // onError with the exception's message.
                mainHandler.post(() -> callback.onError(new ClHttpException(e.getMessage(), e), e.getMessage()));
            }
        }).start();
    }
}
