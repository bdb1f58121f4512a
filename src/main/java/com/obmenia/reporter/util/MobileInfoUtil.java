/*
 * Reads hardware, memory and storage figures from Build, sysfs, procfs, ActivityManager and
 * StatFs, and returns most of them as strings. Memory and storage sizes share one divisor fixed at
 * class load, so the same byte count reports differently across Android versions. Most readers
 * swallow errors and fall back to an empty string, zero or "0".
 */
package com.obmenia.reporter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

@SuppressWarnings({"SameReturnValue", "CharsetObjectCanBeUsed", "unused"})
public class MobileInfoUtil {
    // 1024 up to N and 1000 after. Example: 2,000,000,000 bytes reports as 1953125 on N and as
    // 2000000 above it.
    private static final int bytesPerUnit = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) ? 1024 : 1000;

    // Reads only cpu0's maximum frequency by running cat, and returns an empty string on any
    // failure, including text that does not parse as a number.
    public static String getMaxCpuFreq() {
        String result = "";
        InputStream in;
        try {
            String[] cmd = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process process = pb.start();
            in = process.getInputStream();

            byte[] re = new byte[24];

            while (in.read(re) != -1) {
                result = result + new String(re);
            }

            in.close();

            if (!TextUtils.isEmpty(result)) {
                // Divides by 1000 and truncates, so a reading of 1800000 becomes "1800".
                result = String.valueOf((int) (Double.parseDouble(result) / 1000));
            }

        } catch (Exception e) {
            result = "";
        }

        return result.trim();
    }

    // Returns the text after the first colon and following whitespace on the first line of
    // /proc/cpuinfo, or an empty string on an I/O error. The reader is closed in finally either
    // way.
    private static String getCpuInfo() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = bufferedReader.readLine();
            return line.split(":\\s+", 2)[1];
        } catch (IOException e) {
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    // Matches "cpu" plus exactly one digit, so cpu0 to cpu9 count, while cpu10 and entries such as
    // cpufreq do not.
    @Keep
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public final boolean accept(File pathname) {
            return Pattern.matches("cpu[0-9]", pathname.getName());
        }
    };

    // If the directory cannot be listed, the resulting exception is caught and 0 is returned.
    public static int getCpuCount() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(CPU_FILTER);
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            return 0;
        }
    }


    // Takes the number on the first /proc/meminfo line as KiB and multiplies by 1024. Example:
    // 4000000 becomes 4,096,000,000 bytes, reported as "4000000" up to N and "4096000" after. Any
    // failure reports "0".
    public static String getTotalMemory() {
        long ret = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            ret = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]) * 1024;
            localBufferedReader.close();
        } catch (Exception e) {
            //do nothing
        }
        return String.valueOf(ret / bytesPerUnit);
    }

    // If the ActivityManager is missing, the new MemoryInfo keeps availMem at 0 and "0" is
    // returned.
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(outInfo);
        }
        return String.valueOf(outInfo.availMem / bytesPerUnit);
    }

    public static String getTotalStorage() {
        File file = Environment.getDataDirectory();
        StatFs sf = new StatFs(file.getPath());
        // Block size and count come back as ints and are widened to long before multiplying, so
        // large totals do not wrap.
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        return String.valueOf(blockCount * blockSize / bytesPerUnit);
    }

    public static String getAvailableStorage() {
        File file = Environment.getDataDirectory();
        StatFs sf = new StatFs(file.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount;
        // The long getter is used from JELLY_BEAN_MR2 on, and older releases fall back to the int
        // getter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = sf.getAvailableBlocksLong();
        } else {
            //noinspection deprecation
            blockCount = sf.getAvailableBlocks();
        }
        return String.valueOf(blockCount * blockSize / bytesPerUnit);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width before height, for example "1080x1920".
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
