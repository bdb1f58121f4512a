/*
 * Static helpers that gather device, app, memory, storage, CPU, network and screen facts for
 * reports, mostly by delegating to CommonUtil. Methods that need a Context use the Application
 * held by TaskMaker. These throw RuntimeException until TaskMaker.check has marked the module
 * initialized. The Build-based and Context-free methods work at any time.
 */
package com.obmenia.reporter;

import android.os.Build;

import com.obmenia.reporter.util.CommonUtil;

public class DeviceUtil {

    public static String getDeviceId() {
        // Fails fast instead of handing CommonUtil a null Application when Reporter.init has not
        // yet succeeded.
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return CommonUtil.getDeviceId(TaskMaker.getInstance().getApplication());
    }

    public static String getAndroidId() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return CommonUtil.getAndroidId(TaskMaker.getInstance().getApplication());
    }

    public static String getUUID() {
        // Joins the two ids with a dash; for example, ids "a1" and "d9" give "a1-d9". It inherits
        // both init checks, so it throws before init.
        return DeviceUtil.getAndroidId() + "-" + DeviceUtil.getDeviceId();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Constant value, whatever device the code runs on.
     */
    public static String getOs() {
        return "android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetWordType() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        // Concatenating an empty string turns CommonUtil's network type result into its String
        // form.
        return CommonUtil.getNetworkType(TaskMaker.getInstance().getApplication()) + "";
    }

    public static String getAppVersionName() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return CommonUtil.getVersionName(TaskMaker.getInstance().getApplication());
    }

    public static String getAppVersionCode() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        // Same string conversion as the network type, applied to the version code.
        return CommonUtil.getVersionCode(TaskMaker.getInstance().getApplication()) + "";
    }

    /**
     * Unlike getRemainMemory, this needs no init, because CommonUtil.getTotalMemory takes no
     * Context.
     */
    public static String getMemoy() {
        return CommonUtil.getTotalMemory();
    }

    public static String getRemainMemory() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return CommonUtil.getAvailableMemory(TaskMaker.getInstance().getApplication());
    }

    public static String getCpuHardWare() {
        return CommonUtil.getHardware();
    }

    public static int getCpuCount() {
        return CommonUtil.getCpuCount();
    }

    public static String getCpuMaxFrequency() {
        return CommonUtil.getMaxCpuFreq();
    }

    public static String getDiskSize() {
        return CommonUtil.getTotalStorage();
    }

    public static String getRemainDiskSize() {
        return CommonUtil.getAvailableStorage();
    }

    public static String getResolution() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return CommonUtil.getScreenResolution(TaskMaker.getInstance().getApplication());
    }
}
