/*
 * Requests Android runtime permissions for an activity or fragment through a headless
 * PermissionsFragment and reports each permission to a PermissionsObserver. ensureEach first runs
 * the optional protocol guideline, then the request made by NofPermissionUtils, and asks for the
 * given permissions only after that reports that all were agreed. The fragment is looked up or
 * added by tag on first use and reused afterwards. It also keeps the set of permissions already
 * pending, so none is asked twice. Below API 23 every permission counts as granted and none as
 * revoked.
 */
package com.u2020.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.utils.SPUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现权限请求功能
 */

public class Permissions {
    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }

    private static final String TAG = "permissions";

    private Activity mActivity;
    /**
     * Every read of this field sits behind an API 23 check.
     */
    Lazy<PermissionsFragment> mPermissionsFragment;

    public Permissions(Activity activity) {
        this.mActivity = activity;
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }

    /**
     * Child fragment managers exist only from API 17, so below that no fragment holder is set
     * here; none is used there, as below API 23 every permission counts as granted.
     */
    public Permissions(Fragment fragment) {
        this.mActivity = fragment.getActivity();
        if(isJellyBeanMR1()) {
            mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
        }
    }


    /**
     * Runs the protocol guideline step first and requests permissions only from its callback:
     * the SDK's own permissions first, then the given ones, which the observer is told of.
     */
    public void ensureEach(final PermissionsObserver observer, final String... permissions) {

        invokeGuideline(mActivity, new Runnable() {
            @Override
            public void run() {
                requestPermission(observer, permissions);
            }
        });
    }


    private void requestPermission(final PermissionsObserver observer, final String... permissions) {
        // The callback is registered before the request starts, so it is in place whenever
        // NofPermissionUtils reports agreement. Without that report, the given permissions are
        // never requested.
        NofPermissionUtils.getInstance(mActivity).setAllRequestPermissions(new NofPermissionUtils.AllPermissionAgreeCallback() {
            @Override
            public void allPermissionAgree() {
                requestImplementation(observer, permissions);
            }
        });
        // The permission description is shown only when SDK params exist and
        // BUER_PROTOCOL_GUIDELINE is non-empty.
        boolean isShowPermissionDesc = BeSdk.getInstance().getSDKParams() != null && !TextUtils.isEmpty(BeSdk.getInstance().getSDKParams().getString("BUER_PROTOCOL_GUIDELINE"));
        NofPermissionUtils.getInstance(mActivity).requestPermission(isShowPermissionDesc);
    }


    private void requestImplementation(PermissionsObserver permissionsObserver, String... permissions) {
        if(isMarshMallow() && permissions != null && permissions.length != 0) {
            if(permissionsObserver != null) {
                // Results of the system request reach the observer through the callback held by
                // the fragment.
                mPermissionsFragment.get().setOnPermissionCallback(permissionsObserver);
            }

            List<String> unrequestedPermissions = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for(String permission : permissions) {
                mPermissionsFragment.get().log("Requesting permission " + permission);
                // Example with A granted and B neither granted, revoked nor pending: A gets onNext
                // at once, and B is added to the list and to the fragment's set. The request then
                // goes out for B only, and onComplete and onGranted are not called here.
                if(isGranted(permission)) {
                    Permission p = new Permission(permission, true, false);
                    if(permissionsObserver != null) {
                        permissionsObserver.onNext(p);
                    }
                } else {
                    if(sb.length() == 0) {
                        sb.append(permission);
                    } else {
                        sb.append(",").append(permission);
                    }
                    // A revoked permission is reported at once and never added to the request.
                    if(isRevoked(permission)) {
                        mPermissionsFragment.get().log("Requesting permission isRevoked" + permission);

                        if(permissionsObserver != null) {
                            permissionsObserver.onNext(new Permission(permission, true, false));
                        }
                    } else {
                        // A permission already pending in the fragment is skipped, so a repeat
                        // call while an earlier request is outstanding asks nothing new for it.
                        if(!mPermissionsFragment.get().containsPermission(permission)) {
                            unrequestedPermissions.add(permission);
                            mPermissionsFragment.get().addPermission(permission);
                        }
                    }
                }
            }

            // Reached when every permission was granted, revoked or already pending.
            if(unrequestedPermissions.isEmpty()) {
                if(permissionsObserver != null) {
                    permissionsObserver.onComplete("");
                    permissionsObserver.onGranted();

                }
            } else {
                requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[0]));
            }
        } else if(permissionsObserver != null) {
            // Nothing to ask: none given, or below API 23 where all are granted at install.
            permissionsObserver.onComplete("");
        }
    }


    private void requestPermissionsFromFragment(String[] permissions) {
        if(isMarshMallow() && mPermissionsFragment != null) {
            mPermissionsFragment.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
            mPermissionsFragment.get().requestPermissions(permissions);
        }

    }


    private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
        return new Lazy<PermissionsFragment>() {
            private PermissionsFragment permissionsFragment;

            @Override
            public synchronized PermissionsFragment get() {
                if(permissionsFragment == null) {
                    permissionsFragment = getPermissionsFragment(fragmentManager);
                    permissionsFragment.setLogging(true);
                }
                return permissionsFragment;
            }
        };
    }


    private PermissionsFragment getPermissionsFragment(FragmentManager fragmentManager) {
        // Reusing the fragment found by tag keeps one holder per fragment manager, shared across
        // Permissions instances.
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        boolean isNewInstance = fragment == null;
        if(isNewInstance) {
            fragment = new PermissionsFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction().add(fragment, TAG);
            // The add must finish before the fragment is used. From API 24 this is done with
            // commitNowAllowingStateLoss, and before that with a commit followed by
            // executePendingTransactions. Both allow committing after the state is saved.
            if(isNougat()) {
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }

        }
        return fragment;
    }


    public boolean isGranted(String permission) {
        // Below API 23 the fragment is never touched and the answer is true.
        return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
    }


    public boolean isRevoked(String permission) {
        // Below API 23 this is always false.
        return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
    }


    public static boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isRequested(Context context) {
        // A persisted flag under the key PermissionsRequested, false until setRequested stores
        // true.
        return (Boolean) SPUtils.get(context, "PermissionsRequested", false);
    }

    public static void setRequested(Context context) {
        SPUtils.put(context, "PermissionsRequested", true);
    }

    /**
     * Calls the static ProtocolGuideline.showOnlyBySdk by reflection. Without that class or method
     * there is no guideline step, so runnable runs at once; an error the step throws is rethrown.
     */
    private void invokeGuideline(Activity activity, final Runnable runnable) {
        try {
            Class<?> guideline = Class.forName("com.obmenia.sdk.permission.ProtocolGuideline");
            Class<?> runnableClass = Class.forName("java.lang.Runnable");
            Method showOnlyBySdk = guideline.getMethod("showOnlyBySdk", Activity.class, runnableClass);
            // The proxy implements Runnable through the loader of this class, so the guideline
            // receives a plain Runnable whose run call runs runnable.
            Object runnableProxy = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{runnableClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    runnable.run();
                    return null;
                }
            });
            showOnlyBySdk.invoke(null, activity, runnableProxy);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Throwable e) {
            // Catching Throwable also covers access errors and anything else thrown before the
            // invocation, and each of these runs runnable directly.
            runnable.run();
        }
    }

}
