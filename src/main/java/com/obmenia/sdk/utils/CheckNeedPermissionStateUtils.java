/*
 * Checks whether the permissions listed in Constants are granted and builds a user-facing warning
 * that names each missing one. The two check methods and the message builder all go through
 * checkSelfPermission. That method asks the context about the current process's pid and uid, so
 * results reflect this app only. getNeedPermissionMsg relies on selectPermissionMsg to turn each
 * denied permission into a label line.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.annotation.NonNull;

/**
 * 权限状态检查类
 */
public class CheckNeedPermissionStateUtils {
    /**
     * Returns true as soon as any entry of Constants.PERMISSIONS is not granted. An empty array
     * gives false.
     */
    public static boolean checkNeedPermissionState(Activity activity) {
        boolean needPermission = false;

        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission = true;
                break;
            }
        }

        return needPermission;
    }

    /**
     * Runs the same scan over Constants.STORAGE_PERMISSIONS. FileIOUtils and LoginInfoUtils treat
     * a true result as the signal to use app-private storage instead of the shared path.
     */
    public static boolean checkNeedStoragePermissionState(Context context) {
        boolean needPermission = false;
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            if (checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission = true;
                break;
            }
        }

        return needPermission;
    }

    public static String getNeedPermissionMsg(Activity activity) {
        String userWarning = "当前游戏缺少以下必要权限:";
        // Every denied permission adds one line. With two missing, the text holds the header, two
        // label lines and the closing instruction.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                String permission = Constants.PERMISSIONS[i];
                userWarning = userWarning + "\n" + selectPermissionMsg(permission);
            }
        }
        userWarning = userWarning + "\n" + "请您允许所需要的权限才能正常游戏，" + "请点击" + "【确定】" + "按钮进行权限授权";
        return userWarning;
    }

    /**
     * 获取权限描述
     */
    public static String selectPermissionMsg(String permission) {
        // Permissions outside the five cases map to an empty string, which still adds a blank line
        // in getNeedPermissionMsg.
        String permissionMsg = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionMsg = "读取储存卡权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionMsg = "写入储存卡权限";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionMsg = "获取手机信息权限";
                break;
            case Manifest.permission.READ_SMS:
                permissionMsg = "读取手机短信权限";
                break;
            case Manifest.permission.SEND_SMS:
                permissionMsg = "发送手机短信权限";
                break;
        }
        return permissionMsg;
    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // @NonNull is not enforced at run time, so a null name is rejected here before the
        // platform call.
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
