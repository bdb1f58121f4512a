/*
 * Detects rapid repeated taps using static state shared across the process. Calls to isFastClick
 * and isTenClick from different screens therefore affect each other's timing and count.
 */
package com.obmenia.sdk.utils;

import com.obmenia.sdk.log.Log;

public class IsFastClickUtils {
    private static long lastClickTime;
    private static int totalClick = 0;

    /**
     * Returns true when less than min_click_delay_time ms passed since the previous call; calls at
     * 1000 and 1300 with a delay of 500 give true. lastClickTime is updated on every call, fast or
     * not.
     */
    public static boolean isFastClick(long min_click_delay_time) {
        boolean isFast = true;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= min_click_delay_time) {
            isFast = false;
        }
        lastClickTime = curClickTime;
        return isFast;
    }

    public static void reset() {
        totalClick = 0;
        lastClickTime = 0;
    }

    /**
     * Counts consecutive calls less than 500 ms apart, and any slower call restarts the count at
     * 0. A true result needs eleven fast gaps in a row, which means twelve taps, since the first
     * tap after a pause only starts the sequence.
     */
    public static boolean isTenClick() {
        if (isFastClick(500)) {
            totalClick++;
            Log.i("totalClick = " + totalClick);
        } else {
            totalClick = 0;
            Log.i("totalClick = 0");
        }
        boolean isTen = false;
        if (totalClick > 10) {
            isTen = true;
            Log.i("totalClick > 10");
        } else {
            Log.i("totalClick <= 10");
        }

        return isTen;
    }

    public static void resetTenClick() {
        totalClick = 0;
    }
}
