/*
 * Central list of the key names used in report, heart-beat and device payloads, plus a helper for
 * the timestamp value. @Keep on the outer class and both nested classes keeps them, with their
 * names, when the app is shrunk.
 */
package com.obmenia.reporter;

import android.support.annotation.Keep;

@Keep
public class ReportActionParams {

    @Keep
    public static final class Key {

        /**
         * Some constant names differ from the key text they hold. For example, ACTION_TIME holds
         * "click_time" and CATEGORY holds "click_id", so read the string to know which key is
         * written.
         */
        public static final String ACTION_TIME = "click_time";
        public static final String DATA = "data";
        public static final String EXT = "additional_parameters";
        public static final String MTYPE = "mtype";
        public static final String PLACE_ID = "placeid";
        public static final String TIME = "time";
        /**
         * DATA_USER_ID and USER_ID carry the same text "user_id", so a map filled through either
         * constant writes the same entry.
         */
        public static final String DATA_USER_ID = "user_id";
        public static final String CATEGORY = "click_id";
        public static final String APP_ID = "appid";
        public static final String USER_ID = "user_id";
        public static final String AGENT_ID = "agent_id";

        /**
         * SIGN and HEART_SIGN are both "sign", so a payload that used both would hold only one
         * value under that key.
         */
        public static final String SIGN = "sign";
        public static final String OAID = "oaid";

        //heart beat
        public static final String APP_KEY = "app_key";
        public static final String HEART_TOKEN = "hToken";
        public static final String HEART_START_TIME = "sTime";
        public static final String HEART_TIME = "hTime";
        public static final String HEART_INTERVAL_TIME = "hSec";
        public static final String HEART_FCM = "fcm";
        public static final String HEART_SIGN = "sign";
        public static final String SDK_VERSION_CODE = "sdkVersionCode";

        public static final String MODEL = "model";
        public static final String DEVICEBRAND = "devicebrand";
        public static final String MEMORY = "memory";
        public static final String SDK_VERSION = "sdkversion";
        public static final String APP_VERSION = "appVersion";
        public static final String OS = "os";
        public static final String SYSTERM_VERSION = "systemversion";
        public static final String RESOLUTION = "resolution";
        public static final String MNOS = "mnos";
        public static final String CPU_NAME = "cpu_name";
        public static final String CPU_COUNT = "cpu_count";
        public static final String CPU_MAX_FREQUENCY = "cpu_max_frequency";
        public static final String DISK_SIZE = "disk_size";
        public static final String REMAIN_DISK_SIZE = "remain_disk_size";
        public static final String REMAIN_MEMORY = "remain_memory";
        public static final String KD_VERSION = "kdVersion";
        public static final String VERSION = "version";
        public static final String APP_VERSION_CODE = "appVersionCode";
        public static final String UUID = "uuid";
        public static final String USER_NAME = "user_name";
    }

    @Keep
    public static final class Value {

        @Keep
        public static synchronized long getCurrentTime() {
            // Whole seconds since the Unix epoch, truncated by integer division; for example,
            // 1,700,000,123,456 ms gives 1,700,000,123.
            return System.currentTimeMillis() / 1000;
        }
    }
}
