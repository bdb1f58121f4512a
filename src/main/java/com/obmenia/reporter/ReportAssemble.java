/*
 * Configuration for the reporting pipeline. It holds the memory cache time, report interval, batch
 * thresholds, session length, URL config, and debug and heart-beat switches. The Builder starts
 * from defaults, validates times through CommonUtil.checkTimeout, and keeps the cache time and
 * interval consistent. build copies the Builder's values into a ReportAssemble, and newBuilder
 * copies them back for editing. sessionTime, urlConfig and useHeart can still be changed after
 * build through the setters here.
 */
package com.obmenia.reporter;

import com.obmenia.reporter.util.CommonUtil;
import com.obmenia.reporter.util.Logger;
import com.obmenia.reporter.util.UrlConfig;

import java.util.concurrent.TimeUnit;

public class ReportAssemble {
    //debug开关
    private final boolean debug;
    //是否跳过内存缓存(间隔时间小于10妙时生效)
    private final boolean skipMemory;
    //内存缓存时间（毫秒）
    private final long memoryCacheTime;
    //事件上报间隔时间（毫秒）
    private final long internalTime;
    //超过多少条立即上传
    private final int overloadNumbers;
    //上传时，抽取多少条先
    private final int uploadNumbers;
    //重置session的时长
    private long sessionTime;
    //URL配置
    private UrlConfig urlConfig;

    //enable heart beat
    private boolean useHeart;

    public boolean useHeart() {
        return useHeart;
    }

    public void setUseheart(boolean useHeart) {
        this.useHeart = useHeart;
    }

    /**
     * Uses all Builder defaults: debug on, memory cache not skipped, 15 s cache, 30 s interval, 60
     * s session, 20 for both batch counts, heart beat on.
     */
    public ReportAssemble() {
        this(new Builder());
    }

    ReportAssemble(Builder builder) {
        this.debug = builder.debug;
        // Setting Logger.DEBUG here makes the flag process-wide: building any ReportAssemble
        // switches logging for everything, and the defaults turn it on.
        Logger.DEBUG = this.debug;
        this.skipMemory = builder.skipMemory;
        this.memoryCacheTime = builder.memoryCacheTime;
        this.internalTime = builder.internalTime;
        this.sessionTime = builder.sessionTime;
        this.overloadNumbers = builder.overloadNumbers;
        this.uploadNumbers = builder.uploadNumbers;
        this.urlConfig = builder.urlConfig;
        //是否使用心跳功能
        this.useHeart = builder.useHeart;
    }

    public boolean skipMemoryCache() {
        return skipMemory;
    }

    public long getMemoryCacheTime() {
        return memoryCacheTime;
    }

    public long getInternalTime() {
        return internalTime;
    }


    public int getOverloadNumbers() {
        return overloadNumbers;
    }

    public int getUploadNumbers() {
        return uploadNumbers;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    /**
     * Reporter.reSetUrl calls this at runtime, so code reading getUrlConfig may see a different
     * object later on.
     */
    public void reSetUrlConfig(UrlConfig config) {
        this.urlConfig = config;
    }

    public static final class Builder {
        private boolean debug = true;
        private boolean skipMemory = false;
        private long memoryCacheTime = TimeUnit.SECONDS.toMillis(15);
        private long internalTime = TimeUnit.SECONDS.toMillis(30);
        private long sessionTime = TimeUnit.SECONDS.toMillis(60);
        private int overloadNumbers = 20;
        private int uploadNumbers = 20;
        private UrlConfig urlConfig = new UrlConfig();

        private boolean useHeart = true;

        public Builder() {
        }

        /**
         * Copies every field, including the same UrlConfig reference, so changes made to that
         * object are seen through both configurations.
         */
        Builder(ReportAssemble reportAssemble) {
            this.debug = reportAssemble.debug;
            this.skipMemory = reportAssemble.skipMemory;
            this.memoryCacheTime = reportAssemble.memoryCacheTime;
            this.internalTime = reportAssemble.internalTime;
            this.sessionTime = reportAssemble.sessionTime;
            this.overloadNumbers = reportAssemble.overloadNumbers;
            this.uploadNumbers = reportAssemble.uploadNumbers;
            this.urlConfig = reportAssemble.urlConfig;
            this.useHeart = reportAssemble.useHeart;
        }

        public final ReportAssemble.Builder setDebug(boolean debug) {
            // Updates Logger.DEBUG at once, before build, as well as the builder field.
            Logger.DEBUG = this.debug = debug;
            return this;
        }

        /**
         * 是否跳过内存缓存
         */
        public final ReportAssemble.Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemory = skipMemoryCache;
            return this;
        }

        public final ReportAssemble.Builder setIsUseHeart(boolean isUseHeart) {
            this.useHeart = isUseHeart;
            return this;
        }

        /**
         * 设置内存缓存时间，默认15秒。
         *
         * @param memoryCacheTime 单位{@link TimeUnit#MILLISECONDS}，小于10秒时跳过内存缓存
         */
        public final ReportAssemble.Builder setMemoryCacheTime(long memoryCacheTime) {
            // Stores the value returned by checkTimeout, but the checks below use the argument as
            // passed. For example, 5000 ms turns skipMemory on and leaves the interval alone.
            // 45000 ms with the default 30000 ms interval raises the interval to 45000, so reports
            // never run more often than the cache expires. Once turned on here, skipMemory is not
            // turned off by a later, larger value.
            this.memoryCacheTime = CommonUtil.checkTimeout("MemoryCacheTime", memoryCacheTime, TimeUnit.MILLISECONDS);
            if (memoryCacheTime < TimeUnit.SECONDS.toMillis(10)) {
                this.skipMemory = true;
            } else if (this.internalTime < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        /**
         * 设置上报时间间隔，默认30秒。
         *
         * @param internalTime 单位{@link TimeUnit#MILLISECONDS}，此项设置值不能小于缓存时间
         */
        public final ReportAssemble.Builder setInternalTime(long internalTime) {
            // Clamps up to the current cache time. With the default 15000 ms cache, 10000 ms
            // becomes 15000 ms, while 40000 ms stays. A later setMemoryCacheTime can still raise
            // the interval again.
            this.internalTime = CommonUtil.checkTimeout("InternalTime", internalTime, TimeUnit.MILLISECONDS);
            if (internalTime < this.memoryCacheTime) {
                this.internalTime = this.memoryCacheTime;
            }
            return this;
        }

        /**
         * 设置超过多少条立即上传，默认20条
         *
         * @param overloadNumbers 超过次数
         */
        public final ReportAssemble.Builder setOverloadNumbers(int overloadNumbers) {
            // Zero or negative counts are ignored and the previous value, 20 by default, is kept.
            if (overloadNumbers > 0) {
                this.overloadNumbers = overloadNumbers;
            }
            return this;
        }

        /**
         * Same positive-only rule as setOverloadNumbers.
         */
        public final ReportAssemble.Builder setUploadNumbers(int uploadNumbers) {
            if (uploadNumbers > 0) {
                this.uploadNumbers = uploadNumbers;
            }
            return this;
        }

        /**
         * 设置刷新session的时间
         *
         * @param sessionTime 单位{@link TimeUnit#MILLISECONDS}
         */
        public final ReportAssemble.Builder setSessionTime(long sessionTime) {
            // Only checkTimeout is applied; the session time is not compared with the cache time
            // or the interval.
            this.sessionTime = CommonUtil.checkTimeout("SessionTime", sessionTime, TimeUnit.MILLISECONDS);
            return this;
        }

        public final ReportAssemble.Builder setUrlConfig(UrlConfig config) {
            this.urlConfig = config;
            return this;
        }

        public final ReportAssemble build() {
            return new ReportAssemble(this);
        }
    }
}
