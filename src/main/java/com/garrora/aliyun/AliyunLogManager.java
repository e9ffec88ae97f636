/*
 * Callers build a record with the chained Logger and call log(), which hands it to the shared
 * static write together with the model stored on the singleton. FullLinkLogManager uses the same
 * write with another file name. initClassLog must run first: until it does, the model is null and
 * nothing is written.
 */
package com.garrora.aliyun;

import android.content.Context;

import com.garrora.aliyun.fulllink.base.model.AliyunInitModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Module logs: each record is one JSON line in "aliyun.log" under the init model's path
 * (the log service itself is not reached).
 */
public class AliyunLogManager {

    private static final AliyunLogManager INSTANCE = new AliyunLogManager();

    private AliyunInitModel initModel;

    public static AliyunLogManager getInstance() {
        return INSTANCE;
    }

    public void initClassLog(AliyunInitModel initModel) {
        this.initModel = initModel;
    }

    /**
     * Each call gives a new Logger with an empty record, so use one Logger per record.
     */
    public static Logger logger(Context context) {
        return new Logger();
    }

    /** Appends the record, with the model's common fields, process and time, to the file under the model's path. */
    public static synchronized void write(AliyunInitModel model, String fileName, Map<String, Object> record) {
        // Nothing is written while logging is off, the model is unset or no folder is given.
        if (model == null || !model.isEnable || model.path == null) return;
        // Common fields are added after the record's own keys, so a matching key is overwritten;
        // process and time always win.
        record.putAll(model.commonParams);
        record.put("process", model.processName);
        record.put("time", System.currentTimeMillis());
        // The class-wide lock keeps lines from both managers from interleaving in this process.
        // Append mode creates the file if needed, but a missing folder only prints the IOException
        // and drops the record.
        try (FileWriter writer = new FileWriter(new File(model.path, fileName), true)) {
            writer.write(new Gson().toJson(record) + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class Logger {
        private final Map<String, Object> record = new HashMap<>();

        public Logger addMainModule(String mainModule) {
            record.put("mainModule", mainModule);
            return this;
        }

        public Logger addSubModule(String subModule) {
            record.put("subModule", subModule);
            return this;
        }

        public Logger addObjContent(Map<String, ?> content) {
            record.put("content", content);
            return this;
        }

        public void log() {
            // The model is read at log time, so a record logged before initClassLog is dropped.
            write(INSTANCE.initModel, "aliyun.log", record);
        }
    }
}
