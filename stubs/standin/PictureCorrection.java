package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the backend's photo homework correction (routes registered in {@link BackendServer}):
 * the STS token for the OSS store, the submission of uploaded photos, which returns a taskId, and
 * the correction result. The first poll of a task answers status 1 (correcting); later polls give
 * the result computed from the submission: status 2 when every photo can be fetched from the
 * store, else 3; each photo counts as one question, right when it was fetched; repeatFlag is "1"
 * when a photo was submitted before.
 */
public final class PictureCorrection {
    private static final Gson gson = new Gson();
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private static final List<String> submitted = new CopyOnWriteArrayList<>();

    private static final class Task {
        String[] picUrls;
        boolean repeat;
        int polls;
    }

    public static Map<String, Object> stsToken(String method, String query, String body) throws IOException {
        Map<String, Object> data = BackendServer.ossCredentials(method, query, body);
        data.put("allowPath", "picture/");
        return data;
    }

    public static Map<String, Object> submit(String method, String query, String body) {
        Task task = new Task();
        task.picUrls = gson.fromJson(gson.fromJson(body, JsonObject.class).get("picUrls"), String[].class);
        for (String url : task.picUrls) {
            task.repeat |= submitted.contains(url);
            submitted.add(url);
        }
        long taskId = ids.incrementAndGet();
        tasks.put(taskId, task);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("taskId", taskId);
        return data;
    }

    public static Map<String, Object> correctResult(String method, String query, String body) {
        Task task = tasks.get(Long.parseLong(query.replace("taskId=", "")));
        Map<String, Object> data = new LinkedHashMap<>();
        if (task.polls++ == 0) {
            data.put("status", 1);
            return data;
        }
        int right = 0;
        for (String url : task.picUrls) {
            if (fetches(url)) right++;
        }
        data.put("status", right == task.picUrls.length ? 2 : 3);
        data.put("stuOssUrl", task.picUrls[0]);
        data.put("correctOssUrl", task.picUrls[0]);
        data.put("repeatFlag", task.repeat ? "1" : "0");
        data.put("allQuestionNum", task.picUrls.length);
        data.put("rightQuestionNum", right);
        data.put("wrongQuestionNum", task.picUrls.length - right);
        return data;
    }

    private static boolean fetches(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
