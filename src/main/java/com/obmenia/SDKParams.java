package com.obmenia;

import com.obmenia.reporter.ReportActionParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The developer settings read from assets/be_developer_config.properties.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    /**
     * Null when the key is not set.
     */
    public String getString(String key) {
        return params.get(key);
    }

    /**
     * Unix time in whole seconds.
     */
    public static long getCurrentTime() {
        return ReportActionParams.Value.getCurrentTime();
    }
}
