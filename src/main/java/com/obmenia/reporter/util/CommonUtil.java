/*
 * Collects permission, device, network, package and hashing helpers, and inherits hardware queries
 * from MobileInfoUtil. Permission checks come in two layers. hasRequiredPermissions compares the
 * manifest's requested permissions with a list chosen by Android version, while checkPermissions
 * asks the runtime whether each permission is granted and guards getDeviceId. One MD5 digest,
 * created once in a static block, is shared by every md5 call, which is synchronized because the
 * digest keeps state between update and digest. Failures are mostly logged through Logger and
 * turned into empty strings, zero or false.
 */
package com.obmenia.reporter.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"SameReturnValue", "WeakerAccess"})
public final class CommonUtil extends MobileInfoUtil {
    public static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] networkPermissions = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE};
    // Holds only READ_PHONE_STATE. checkPermissions compares against its first element to pick the
    // version-specific message, and getDeviceId checks it before asking TelephonyManager.
    private static final String[] phonePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };
    // Required on every version; below Q, hasRequiredPermissions puts the phone permission in
    // front of these.
    private static final String[] basicPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE};
    // Stays null if MD5 is unavailable, and md5 then returns its input unchanged.
    private static MessageDigest messageDigest = null;

    static {
        // Runs once when the class loads, and a failure is only logged so the class still loads.
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.getMessage());
        }
    }

    // Reads this app's own requested permissions and returns true only if they include every
    // required one. Any exception, such as a failed package lookup, yields false.
    public static boolean hasRequiredPermissions(Context context) {
        boolean result;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String[] permissions = null;
            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }
            String[] requiredPermissions;
            // From Q on, by device or by target SDK, the phone permission is dropped. Otherwise
            // both lists are joined, phone first, so target 28 on a device running 28 requires
            // four names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                requiredPermissions = basicPermissions;
            } else {
                requiredPermissions = new String[phonePermissions.length + basicPermissions.length];
                System.arraycopy(phonePermissions, 0, requiredPermissions, 0, phonePermissions.length);
                System.arraycopy(basicPermissions, 0, requiredPermissions, phonePermissions.length,
                        basicPermissions.length);
            }
            // A null or empty request list fails at once. Otherwise order does not matter, because
            // containsAll only tests membership.
            result = permissions != null && permissions.length > 0
                    && Arrays.asList(permissions).containsAll(
                    Arrays.asList(requiredPermissions));
            if (!result) {
                // Pads each name with a space on both sides, so one entry gives "
                // android.permission.INTERNET " before the suffix.
                StringBuilder sb = new StringBuilder();
                for (String permission : requiredPermissions) {
                    sb.append(" ").append(permission).append(" ");
                }
                Logger.e(sb.toString() + "are required!");
            }
            return result;
        } catch (Throwable e) {
            Logger.e(e);
            return false;
        }
    }

    // Returns false at the first denied permission, so only that one is logged. An empty array
    // returns true.
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                String errMsg;
                // The phone permission gets its own message only when the device and the target
                // SDK are both at least M and both below Q. Any other denial uses the manifest
                // message.
                if (permission.equals(phonePermissions[0]) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                    errMsg = String.format("%s is required between android 26-29, not include 29", permission);
                } else {
                    errMsg = String.format("%s is required in AndroidManifest.xml", permission);
                }
                // Logged as a warning with no Throwable attached.
                Logger.w(errMsg, null);
                return false;
            }
        }
        return true;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Unlike hasRequiredPermissions, this shortcut needs both the device and the target SDK to
        // be Q or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (checkPermissions(context, phonePermissions)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Returned as is, so a null from the platform is not turned into an empty string.
                return tm.getDeviceId();
            }
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Returns 4 when the active network is Wi-Fi. Otherwise it maps the SIM operator code to 3, 2
    // or 1, and returns 0 when there is no telephony service, the operator is null or the code is
    // not listed. Example: operator "46001" while not on Wi-Fi gives 2.
    public static int getNetworkType(Context context) {
        int status = 0;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo;
        // The assignment inside the condition runs only once manager is non-null, so a missing
        // ConnectivityManager simply counts as not on Wi-Fi.
        boolean connected = manager != null && (activeNetworkInfo = manager.getActiveNetworkInfo()) != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        if (connected) {
            status = 4;
        } else {
            // Reached even with no active network, so the result reflects the SIM rather than a
            // live mobile connection.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getSimOperator();
                if (operator != null) {
                    // 中国移动
                    if (operator.equals("46000") || operator.equals("46002")
                            || operator.equals("46007")) {
                        status = 3;
                    }
                    // 中国联通
                    else if (operator.equals("46001")) {
                        status = 2;
                    }
                    // 中国电信
                    else if (operator.equals("46003")) {
                        status = 1;
                    }
                }
            }
        }
        return status;
    }

    // Same Wi-Fi test as the first branch of getNetworkType, and false when the service or the
    // active network is absent.
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // Starts from a built-in revision string and replaces it with the package's versionName. If
    // the package lookup fails, the built-in string is returned.
    public static String getVersionName(Context context) {
        String ver = "$Revision: df3d962eabe7 $";
        PackageManager pm = context.getPackageManager();
        try {
            ver = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return ver;
    }

    // Returns 0 when the package cannot be found, after printing the stack trace.
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // Converts a timeout to whole milliseconds that fit in an int, naming the setting in each
    // error. Example: 90 seconds gives 90000. A timeout of exactly 0 is allowed.
    public static int checkTimeout(String name, long timeout,
                                   TimeUnit unit) {
        if (timeout < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        long millis = unit.toMillis(timeout);
        // Checked before the int cast, so 3,000,000 seconds (3,000,000,000 ms) throws instead of
        // wrapping negative.
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " too large.");
        }
        // Catches positive timeouts that truncate to nothing, such as 500 microseconds, which
        // toMillis turns into 0.
        if (millis == 0 && timeout > 0) {
            throw new IllegalArgumentException(name + " too small.");
        }
        return (int) millis;
    }

    // True when the active network reports itself available; connection state is not checked.
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    // Throws a NullPointerException with no message on null; otherwise returns its argument so it
    // can be used inline.
    private static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    // Joins entries as key=value pairs separated by '&'. Only values are URL-encoded as UTF-8,
    // keys go in unchanged, and a null value becomes empty. Pair order follows HashMap iteration,
    // which is unspecified.
    private static String encodeParams(@NonNull HashMap<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder
                        .append(entry.getKey())
                        .append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "utf-8"))
                        .append("&");
            }
            // Drops the trailing '&'. With an empty map the builder is empty, so this throws, the
            // catch logs it and an empty string is returned.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        String retStr = stringBuilder.toString();
        Logger.d("http params: " + retStr);
        return retStr;
    }

    // Returns the MD5 of the input's default-charset bytes as 32 lowercase hex characters, or the
    // input itself when no digest exists. digest() also resets the shared instance for the next
    // call.
    public static synchronized String md5(String input) {
        if (messageDigest != null) {
            messageDigest.update(input.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder md5 = new StringBuilder(digest.length * 2);
            char[] hexDigits = {
                    '0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };
            for (byte b : digest) {
                // Masks before shifting, so negative bytes still index 0 to 15. A byte of -1
                // (0xFF) gives 'f' then 'f'.
                char hb = hexDigits[(b & 0xF0) >> 4];
                char lb = hexDigits[(b & 0xF)];
                md5.append(hb).append(lb);
            }
            input = md5.toString();
        }
        return input;
    }
}
