/*
 * Base class for the app tests: it starts PlatformServer once per class, gives helpers that walk
 * MainActivity from launch through the protocol and permission dialogs and a typed login to a
 * running engine, and wipes the SDK's static state after each test. The helpers drive the main
 * looper: idle runs the tasks due now, advance moves the fake clock, and waitFor polls in real
 * time for work finished on background threads. freshStart works in a fixed order: it waits for
 * HTTP calls still running, stops the login pop's timer, quits the worker loopers, then nulls the
 * statics and restores defaults. The reflection helpers read and write private fields that the
 * tests and the cleanup need.
 */
package com.talsaro.gscsaz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Runs the app as the host would: the stand-in platform server behind the JVM's http proxy, the
 * Application started by Robolectric, MainActivity launched through its lifecycle. The SDK keeps
 * its state in statics, so each test ends by putting them back to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Typed by loginToGame; the auto-login test expects this name in the pop's text.
     */
    protected static final String ACCOUNT = "player01";
    protected static final String PASSWORD = "123456";

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of the class, on the port taken from the http.proxyPort system
        // property.
        PlatformServer.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void freshStart() throws Exception {
        // Null when no test has created the HTTP manager yet; then there is nothing to wait for.
        OkHttpManger http = (OkHttpManger) getStatic(OkHttpManger.class, "instance");
        if (http != null) {
            // Requests still out are answered in the test that sent them, not in the next one.
            okhttp3.Dispatcher calls = ((java.util.Map<String, OkHttpClient>) getField(http, "okHttpClientMap")).get("buerReport").dispatcher();
            // Only the "buerReport" client's dispatcher is watched; the idle afterwards delivers
            // the replies it posted to the main looper.
            waitFor("requests in flight", () -> calls.runningCallsCount() == 0);
            idle();
        }
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop instanceof SwiAccountLoadingPop) {
            // The callback is cleared before the timer stops, so a late tick cannot call into a
            // test that has finished.
            setField(pop, "swiAccountCallBack", null);
            java.lang.reflect.Method stop = SwiAccountLoadingPop.class.getDeclaredMethod("stopTimer");
            stop.setAccessible(true);
            // stopTimer is private, so it is called through reflection.
            stop.invoke(pop);
        }
        ConnectSDK connect = (ConnectSDK) getStatic(ConnectSDK.class, "instance");
        // The worker's looper is quit so that its thread does not carry work into the next test.
        if (connect != null && getField(connect, "beWorker") != null) {
            ((HandlerThread) getField(connect, "beWorker")).getLooper().quit();
        }
        if (TaskMaker.getInstance().getThreadWork() != null) {
            TaskMaker.getInstance().getThreadWork().quit();
        }
        for (String name : Arrays.asList("com.obmenia.BeSdk", "com.obmenia.sdk.BeApi", "com.obmenia.connect.ConnectSDK",
                "com.obmenia.sdk.ControlCenter", "com.obmenia.sdk.LoginControl", "com.obmenia.sdk.floatView.FloatView",
                "com.obmenia.logreport.LogReportUtils", "com.obmenia.reporter.TaskMaker", "com.obmenia.reporter.TaskUser",
                "com.obmenia.reporter.Reporter", "com.obmenia.reporter.database.DatabaseManager",
                "com.nbx.permission.NbxPermissionUtils", "com.u2020.sdk.permissions.NofPermissionUtils",
                "com.obmenia.sdk.utils.crash.CrashHandler", "com.obmenia.sdk.permission.ProtocolGuideline",
                "com.obmenia.sdk.widget.LoadingDialog", "com.obmenia.plugin.UserPlugin", "com.obmenia.plugin.PayPlugin")) {
            // Class.forName throws if a listed class is absent, which fails the cleanup instead of
            // skipping the class.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static, non-final, reference fields are cleared: final fields cannot be
                // set, primitives cannot hold null, and busObserver is left as it is.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && !field.getName().equals("busObserver")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Removes any default handler installed during the test, so it does not catch the next
        // test's errors.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ConnectSDK.isInit = false;
        ConnectSDK.isGetOreder = false;
        BaseInfo.gSessionObj = new LoginReturn();
        BaseInfo.gAppId = null;
        BaseInfo.gChannelId = null;
        BaseInfo.isShowFloatView = true;
        BaseInfo.argeement_url = "";
        // Fixed http hosts, so the SDK's requests go through the JVM's http proxy.
        BaseService.COMMON_DOMAIN_FACE = "http://sdk.example";
        BaseService.COMMON_DOMAIN_BDLOGS = "http://log.example";
        BaseService.COMMON_DOMAIN_ADNOTIFY = "http://ad.example";
        BaseService.COMMON_DOMAIN_POSTER = "http://poster.example";
        for (List<String> list : Arrays.asList(BaseService.getDOMAIN_FACES(), BaseService.getDOMAIN_BDLOGSS(),
                BaseService.getDOMAIN_ADNOTIFYS(), BaseService.getDOMAIN_POSTERS())) {
            // Trims each domain list in place to its first entry; each list must be mutable and
            // non-empty, or subList(1, 0) throws.
            list.subList(1, list.size()).clear();
        }
    }

    /** Launches MainActivity; nothing is answered yet. */
    protected static MainActivity launch() {
        // setup runs create, start and resume; the idle then runs whatever those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches MainActivity, agrees to the protocol and answers the permission request. */
    protected static MainActivity launchToLogin(boolean grant) {
        MainActivity activity = launch();
        // The protocol dialog is accepted first, then the permission explanation, each found by
        // its fragment tag.
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        answerPermissions(activity, grant);
        return activity;
    }

    /** Answers the last permission request as the system would, ending the request in progress. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        // Only the newest request is answered; earlier ones are left as they were.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The shadow grants them as well, so later permission checks agree with the result
            // that is delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        try {
            Field inProgress = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            inProgress.setAccessible(true);
            // Activity sets this private flag while a request is open and ignores new requests
            // until it is cleared; the test delivers the result itself, so it clears the flag
            // here.
            inProgress.setBoolean(activity, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The result is handed to the activity directly, as the system would after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Types the account into the SDK's login dialog and presses login. */
    protected static void typeLogin(Activity activity, String account, String password) {
        DialogFragment login = fragment(activity, "logindialog");
        ((EditText) view(login, "buer_et_account")).setText(account);
        ((EditText) view(login, "buer_et_password")).setText(password);
        // Pressing login starts the sign-in, which finishes on background threads.
        click(login, "buer_btn_login");
    }

    /** From launch to the game engine started with the player signed in. */
    protected static MainActivity loginToGame() {
        final MainActivity activity = launchToLogin(true);
        typeLogin(activity, ACCOUNT, PASSWORD);
        // Real-time polling, since the login's HTTP calls run off the main looper; the engine
        // being set means the game has started.
        waitFor("the game engine", new Callable<Boolean>() {
            public Boolean call() {
                return activity.nativeAndroid != null;
            }
        });
        return activity;
    }

    /** The game's side: a jsToNative command. */
    protected static void gameSends(MainActivity activity, String json) {
        // Idles after the call, so that work posted by the bridge has run before the test asserts.
        activity.nativeAndroid.callNative("jsToNative", json);
        idle();
    }

    /** The last message native sent to the game on nativeToJs, or null. */
    protected static String lastToGame(MainActivity activity) {
        String last = null;
        // Scans every record and keeps the last one on nativeToJs, skipping other channels such as
        // sendToJS.
        for (String[] message : activity.nativeAndroid.sentToGame) {
            if (message[0].equals("nativeToJs")) last = message[1];
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity activity, String tag) {
        // Idles first so that fragment transactions already committed are applied and the tag can
        // be found; null if there is no such tag.
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected static View view(DialogFragment fragment, String idName) {
        // Looks in the dialog's window, not the activity, for the view with the named id.
        return fragment.getDialog().findViewById(id(idName));
    }

    protected static void click(DialogFragment fragment, String idName) {
        view(fragment, idName).performClick();
        idle();
    }

    protected static int id(String name) {
        // Resolves the id by name in the app package; an unknown name gives 0, which finds no
        // view.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.talsaro.gscsaz");
    }

    protected static void idle() {
        // Runs all tasks due now without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run; background loopers see the same clock. */
    protected static void advance(long millis) {
        // Runs the tasks that fall due while the fake clock moves forward by the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for at most 10 s of real time. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, an Error, so the catch below does not wrap it.
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                idle();
                // The short sleep gives background threads time to post their work before the next
                // idle.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition itself fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Waits until the stand-in server has handled the action count times. */
    protected static void waitForAction(final String action, final int count) {
        waitFor(action + " x" + count, new Callable<Boolean>() {
            public Boolean call() {
                // Counts every entry in PlatformServer.actions() equal to the action, and is
                // satisfied at count or more.
                return java.util.Collections.frequency(PlatformServer.actions(), action) >= count;
            }
        });
    }

    /** Runs code that ends in System.exit; true when it tried to exit. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // While installed, this manager lets every permission through except exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit throws this instead of ending the JVM, and it unwinds out of the
                // code being run.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            return false;
        } catch (SecurityException e) {
            // Any SecurityException that reaches here is counted as an attempt to exit.
            return true;
        } finally {
            // The previous manager is restored whether the code returned or threw.
            System.setSecurityManager(previous);
        }
    }

    /** Whether a line with exactly this message was logged under the tag. */
    protected static boolean logged(String tag, String msg) {
        // Only the exact whole message matches, not a prefix or a part of it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the named class, not its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static Object getField(Object target, String name) throws Exception {
        // Looks only in the object's runtime class; a field declared in a superclass throws
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // Like getField, the field must be declared on the object's own runtime class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
