package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the backend's photo homework correction (routes registered in {@link BackendServer}):
 * the STS token for the OSS store, the submission of uploaded photos, which returns a taskId, and
 * the correction result. The first poll of a task answers status 1 (correcting); later polls give
 * the result computed from the submission: status 2 when every photo can be fetched from the
 * store, else 3; each photo counts as one question, right when it was fetched; repeatFlag is "1"
 * when a photo with the same bytes (SHA-256) was submitted before. When every photo is right, a
 * plain certificate image stored on the OSS store is sent as certificateOssUrl.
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

    public static Map<String, Object> submit(String method, String query, String body) throws Exception {
        Task task = new Task();
        task.picUrls = gson.fromJson(gson.fromJson(body, JsonObject.class).get("picUrls"), String[].class);
        for (String url : task.picUrls) {
            byte[] photo = fetch(url);
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(photo));
            task.repeat |= photo.length > 0 && submitted.contains(hash);
            submitted.add(hash);
        }
        long taskId = ids.incrementAndGet();
        tasks.put(taskId, task);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("taskId", taskId);
        return data;
    }

    public static Map<String, Object> correctResult(String method, String query, String body) throws IOException {
        Task task = tasks.get(Long.parseLong(query.replace("taskId=", "")));
        Map<String, Object> data = new LinkedHashMap<>();
        if (task.polls++ == 0) {
            data.put("status", 1);
            return data;
        }
        int right = 0;
        for (String url : task.picUrls) {
            if (fetch(url).length > 0) right++;
        }
        data.put("status", right == task.picUrls.length ? 2 : 3);
        data.put("stuOssUrl", task.picUrls[0]);
        data.put("correctOssUrl", task.picUrls[0]);
        data.put("repeatFlag", task.repeat ? "1" : "0");
        data.put("allQuestionNum", task.picUrls.length);
        data.put("rightQuestionNum", right);
        data.put("wrongQuestionNum", task.picUrls.length - right);
        if (right == task.picUrls.length) data.put("certificateOssUrl", certificate());
        return data;
    }

    /** The photo's bytes from the store; none when it cannot be fetched. */
    private static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** A plain certificate, a blank PNG, stored on the OSS store; returns its URL. */
    private static String certificate() throws IOException {
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF3D0));
        g.fillRect(0, 0, 600, 400);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return OssServer.put("certificate/" + UUID.randomUUID() + ".png", png.toByteArray());
    }
}
