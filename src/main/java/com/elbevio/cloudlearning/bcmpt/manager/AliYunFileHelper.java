/*
 * initData chooses the object key on the calling thread, taking and clearing a custom path or
 * building a key from the types. It then starts a thread that calls putObject with the first
 * policy and the token held in BcmptConstant at that moment. putObject signs the request, streams
 * the file in chunks and posts progress after each chunk. Success with the URL, or failure with
 * code "-1", is posted after all progress posts, because one thread posts them in order to one
 * handler.
 */
package com.elbevio.cloudlearning.bcmpt.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean;
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean;
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule;
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads one file to the bucket of the first entry of {@link BcmptConstant#aliYunPolicyList}, whose
 * endpoint is a CNAME host, with the credentials of {@link BcmptConstant#aliYunTokenBean}: an OSS
 * PutObject over HTTP, signed with the temporary key. (The served Java OSS client needs Apache
 * httpclient 4.5, whose classes clash with the old org.apache.http ones that Android carries.)
 * The upload runs off the main thread; the listener is called on the main thread.
 */
public class AliYunFileHelper {
    /**
     * A single shared instance, so a custom path set by one caller applies to whichever upload
     * starts next.
     */
    private static final AliYunFileHelper INSTANCE = new AliYunFileHelper();
    private static final String CONTENT_TYPE = "application/octet-stream";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and cleared by the next initData, so it applies to exactly one upload.
     */
    private String customFilePath;

    public interface AliYunUploadListener {
        void success(FileUploadSuccessModule fileUploadSuccessModule);

        void failure(String code, String error);

        void progress(long uploadByteSize, long bytesTotal);
    }

    public static AliYunFileHelper getInstance() {
        return INSTANCE;
    }

    /** The object key of the next upload only; without it the key is built from the types. */
    public AliYunFileHelper setCustomFilePath(String customFilePath) {
        this.customFilePath = customFilePath;
        return this;
    }

    /** The local path is typed T so that Kotlin callers may name T ({@code initData<Any>(…)}) or leave it out. */
    public <T> void initData(String fileType, String businessType, String studentId, T localFile,
                             AliYunUploadListener listener) {
        // A localFile that is not a String throws ClassCastException here, on the caller's thread,
        // before any thread starts, so the listener is never called.
        String localPath = (String) localFile;
        String key = customFilePath;
        // Cleared before the upload starts, so even a failed upload does not leave the path for
        // the next one.
        customFilePath = null;
        if (key == null) {
            String name = new File(localPath).getName();
            // Example: "img", "hw", "s1" and "/x/photo.jpg" give "img/hw/s1/" plus a random UUID
            // plus ".jpg"; a name with no dot, such as "notes", has lastIndexOf -1, clamped to 0,
            // so the whole name follows the UUID.
            key = fileType + "/" + businessType + "/" + studentId + "/" + UUID.randomUUID()
                    + name.substring(Math.max(0, name.lastIndexOf('.')));
        }
        // A separate final copy, because the lambda below can only capture effectively final
        // variables and key is reassigned above.
        String objectKey = key;
        new Thread(() -> {
            try {
                // Both globals are read on the worker thread: an empty list throws
                // IndexOutOfBoundsException and a null token throws NullPointerException, and both
                // end in failure.
                String url = putObject(BcmptConstant.aliYunPolicyList.get(0), BcmptConstant.aliYunTokenBean,
                        objectKey, new File(localPath), listener);
                mainHandler.post(() -> listener.success(new FileUploadSuccessModule(url)));
            } catch (Exception e) {
                // Never null: Kotlin listeners take a non-null error.
                String error = e.getMessage() != null ? e.getMessage() : e.toString();
                // Every failure, whether network, HTTP status or bad setup, carries the same code
                // "-1".
                mainHandler.post(() -> listener.failure("-1", error));
            }
        }).start();
    }

    /** PUT endpoint/key, signed as "OSS keyId:signature"; returns the object's URL. */
    private String putObject(AliYunPolicyBean.PolicyListBean policy, AliYunTokenBean token, String key,
                             File file, AliYunUploadListener listener) throws Exception {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US and GMT
        // give the English day and month names of an RFC 1123 date.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The OSS signed text: verb, empty Content-MD5, content type, date, the security-token
        // header, then "/bucket/key"; the Content-Type and Date headers below must carry these
        // same values, or the server rejects the signature.
        String stringToSign = "PUT\n\n" + CONTENT_TYPE + "\n" + date + "\nx-oss-security-token:" + token.getToken()
                + "\n/" + policy.getBucketName() + "/" + key;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(token.getAccessKeySecret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps the Base64 text on one line, since a newline inside the Authorization
        // header would break it.
        String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        String url = policy.getEndpoint() + "/" + key;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        long total = file.length();
        // The body is streamed rather than buffered, with Content-Length set to the file size, so
        // exactly total bytes must be written; a file that changes size during the upload makes
        // the write fail.
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", CONTENT_TYPE);
        connection.setRequestProperty("Date", date);
        connection.setRequestProperty("x-oss-security-token", token.getToken());
        connection.setRequestProperty("Authorization", "OSS " + token.getAccessKeyId() + ":" + signature);
        // Closing the output stream at the end of this block finishes the body before the response
        // code is read.
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            // 64 KiB chunks: a 10 MiB file means 160 writes and 160 progress posts.
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            // read returns -1 at the end of the file, which ends the loop; an empty file sends no
            // body and posts no progress.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                // done is a fresh copy per chunk, so each posted lambda keeps its own count: a 100
                // KiB file posts 65536 and then 102400, against a total of 102400.
                long done = sent += n;
                mainHandler.post(() -> listener.progress(done, total));
            }
        }
        // Any 2xx status passes; 403 gives 403 / 100 = 4, so the upload fails with the message
        // "HTTP 403".
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return url;
    }
}
