// Stand-in for the maker's logger library (not served): tagged loggers writing to the log file that LogConfig
// sets, and the upload of the log files to the log-report server (stubs' LogReportServer stands in for it).
package com.cytato.logger.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogManager {

    private static final Map<String, Logger> loggers = new HashMap<>();
    private static final OkHttpClient client = new OkHttpClient();

    public static synchronized Logger getLogger(String tag) {
        Logger logger = loggers.get(tag);
        if (logger == null) {
            logger = new Logger(tag);
            loggers.put(tag, logger);
        }
        return logger;
    }

    /** Posts the log files, with the page url, the device guid and the request path, to cloudControlUrl. */
    public static void reportLog(String url, String guid, String requestPath, String cloudControlUrl) {
        StringBuilder logs = new StringBuilder();
        File[] files = LogConfig.logDir == null ? null : LogConfig.logDir.listFiles();
        try {
            for (int i = 0; files != null && i < files.length; i++) {
                logs.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
            }
        } catch (IOException e) {
            Log.e("LogManager", "read logs", e);
        }
        FormBody body = new FormBody.Builder().add("url", url).add("guid", guid).add("path", requestPath)
                .add("log", logs.toString()).build();
        client.newCall(new Request.Builder().url(cloudControlUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LogManager", "reportLog failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void log(String content, Object... args) {
            write(Log.INFO, tag, args.length == 0 ? content : String.format(content, args));
        }

        public void e(String content, Object... args) {
            write(Log.ERROR, tag, args.length == 0 ? content : String.format(content, args));
        }

        public void logTag(String tag, String content) {
            write(Log.INFO, this.tag + "/" + tag, content);
        }

        private static synchronized void write(int priority, String tag, String message) {
            if (!LogConfig.online) {
                Log.println(priority, tag, message);
            }
            if (LogConfig.logDir == null) {
                return;
            }
            try (FileWriter out = new FileWriter(new File(LogConfig.logDir, "log.txt"), true)) {
                out.write(tag + ": " + message + "\n");
            } catch (IOException e) {
                Log.e("LogManager", "write log", e);
            }
        }
    }
}
