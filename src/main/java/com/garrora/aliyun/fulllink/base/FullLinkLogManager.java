/*
 * Follows AliyunLogManager's chained-record pattern with its own singleton and model. The setters
 * fill a HashMap, and log() passes it to AliyunLogManager.write, which adds the common fields,
 * process and time and appends it as one line. Each manager is set up by its own initClassLog, so
 * one can log while the other stays silent.
 */
package com.garrora.aliyun.fulllink.base;

import android.content.Context;

import com.garrora.aliyun.AliyunLogManager;
import com.garrora.aliyun.fulllink.base.model.AliyunInitModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-link logs: each record is one JSON line in "fulllink.log" under the init model's path.
 */
public class FullLinkLogManager {

    private static final FullLinkLogManager INSTANCE = new FullLinkLogManager();

    private AliyunInitModel initModel;

    public static FullLinkLogManager getInstance() {
        return INSTANCE;
    }

    public void initClassLog(AliyunInitModel initModel) {
        this.initModel = initModel;
    }

    public static Logger logger(Context context) {
        return new Logger();
    }

    public static class Logger {
        private final Map<String, Object> record = new HashMap<>();

        /**
         * The value is stored as an Integer and serialized as a JSON number.
         */
        public Logger setBusinessType(int businessType) {
            record.put("businessType", businessType);
            return this;
        }

        public Logger setFirstLogType(String firstLogType) {
            record.put("firstLogType", firstLogType);
            return this;
        }

        public Logger setSecondLogType(String secondLogType) {
            record.put("secondLogType", secondLogType);
            return this;
        }

        public Logger setContent(Map<String, ?> content) {
            record.put("content", content);
            return this;
        }

        public void log() {
            // Until this class's own initClassLog has run, the model is null and write returns
            // without logging.
            AliyunLogManager.write(INSTANCE.initModel, "fulllink.log", record);
        }
    }
}
