/*
 * Reaches optional libraries and framework internals through reflection, so the SDK needs none of
 * them at compile time. Each method looks its target class up by name and catches every exception.
 * When the library is absent or the member is missing, the call does nothing, or returns false for
 * getIsRoot, and only installLeakCanary prints the stack trace. The two resume helpers first probe
 * for the engine's activity class and then report window focus to the given activity.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Keep
public class ClassInvokeUtils {

    /**
     * 安装内存泄漏监控
     */
    @Keep
    public static void installLeakCanary(Application application) {
        try {
            // Invokes LeakCanary's static install(Application) with a null receiver. Any failure,
            // including the class being absent from the build, is only printed.
            Class<?> leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            Method method = leakCanary.getMethod("install", new Class[]{Application.class});
            method.invoke(null, new Object[]{application});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否root设备
     */
    @Deprecated
    public static boolean getIsRoot() {
        // Defaults to false, so a missing library or a failed call reports the device as not
        // rooted.
        boolean isRoot = false;
        try {
            Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
            Method method = safeManager.getMethod("isRoot", new Class[]{});
            isRoot = (boolean) method.invoke(null, new Object[]{});
        } catch (Exception e) {

        }

        return isRoot;
    }

    /**
     * env 检查
     */
    @Deprecated
    public static void env(Context context, InvocationHandler handler, ClassLoader classLoader) {
        try {
            Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
            Class<?> callback = Class.forName("com.hardy.safeverify.SafeManager$CallBack");
            Method env = safeManager.getMethod("env", new Class[]{Context.class, callback});
            // Every call made on this proxy goes to the caller's handler. The proxy is built with
            // the given loader so it implements the same CallBack type that the library's env
            // method expects.
            Object callbackObj = Proxy.
                    newProxyInstance(classLoader, new Class[]{callback}, handler);
            env.invoke(null, new Object[]{context, callbackObj});
        } catch (Exception e) {

        }

    }

    /**
     * 关闭安卓P隐藏API警告弹窗
     */
    public static void closeAndroidPDialog() {

        // The two try blocks fail independently, so the ActivityThread step still runs when the
        // PackageParser lookup throws.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {

        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Writes true into the field on the object returned by currentActivityThread, not on
            // the class itself.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {

        }
    }

    /**
     * unity 恢复Activity
     */
    @Deprecated
    public static void resumeUnityPlayer(Activity activity) {
        try {
            // Throws when the Unity player class is absent, which skips the whole method through
            // the outer catch.
            Class.forName("com.unity3d.player.UnityPlayerActivity");
            Class clazz = activity.getClass();
            Field declaredField = null;
            // Walks from the activity's own class up the superclass chain until a class declares
            // mUnityPlayer. If no class below Object does, declaredField stays null and nothing is
            // resumed.
            while (clazz != Object.class) {
                try {
                    declaredField =
                            clazz.getDeclaredField("mUnityPlayer");
                } catch (Exception e) {
                    clazz = clazz.getSuperclass();
                    continue;
                }
                break;
            }
            if (null != declaredField) {
                try {
                    declaredField.setAccessible(true);
                    // Calls the public no-argument resume() on the field's value, then reports
                    // window focus gained to the activity. A null field value throws and is
                    // swallowed.
                    Object unityPlayer = declaredField.get(activity);
                    Class<?> aClass = unityPlayer.getClass();
                    Method method = aClass.getMethod("resume");
                    method.invoke(unityPlayer);
                    activity.onWindowFocusChanged(true);
                    Log.i("UnityPlayer", "resumeUnityPlayer");
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * cocos2dx 恢复 activity
     */
    @Keep
    public static void resumeCocos2dx(Activity activity) {
        try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            if (null != activity) {
                // Focus is only reported when the activity does not already hold it, and a null
                // activity is skipped.
                if (!activity.hasWindowFocus()) {
                    activity.onWindowFocusChanged(true);
                }
            }
        } catch (Exception e) {

        }
    }
}
