// Stand-in for the attribution SDK (records and logs its calls; no network): init settings.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private ILogger logger;
    private int uriConfig;
    private boolean enablePlay;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.aid = appId;
        this.channel = channel;
    }

    public InitConfig setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
        return this;
    }

    public InitConfig setLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public InitConfig setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
        return this;
    }

    public InitConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public ILogger getLogger() {
        return logger;
    }
}
