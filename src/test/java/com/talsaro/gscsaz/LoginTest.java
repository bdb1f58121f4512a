/*
 * Exercises the SDK's login paths against PlatformServer: typed password login, auto-login with a
 * saved account, extension and QQ third-party login, and register followed by login. It also
 * covers phone binding, the crash handler, account storage and restoring the stored user. Most
 * tests start from launchToLogin or loginToGame, trigger a login, and wait until MainActivity's
 * nativeAndroid is set, which marks that the game engine started. The server's recorded actions
 * are counted before and after a path to check how many login calls it made. Reflection reads the
 * activity's userID and userToke fields and clears the BeSdk singleton.
 */
package com.talsaro.gscsaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.OauthResp;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.crash.CrashHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.sh.HttpManage;

import standin.PlatformServer;

/** Login: typed, auto, extension and QQ login, bind phone, crash handler. */
public class LoginTest extends GameHarness {

    @Test
    public void typedLoginWelcomesSavesShowsFloatAndStartsGameWithWaitLayer() throws Exception {
        // loginToGame types the test account. The checks cover the welcome toast, the saved
        // account entry, the float view, the login log line, and the user ID and token copied into
        // the activity.
        MainActivity activity = loginToGame();
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(id("buer_tv_loading_text"));
        assertEquals("亲爱的player01,欢迎回来", welcome.getText().toString());
        LoginInfo saved = LoginInfoUtils.getLastLoginInfo(activity, LoginInfoUtils.getLoginInfoFormStorage(activity));
        assertEquals(ACCOUNT + "/" + PASSWORD, saved.getU() + "/" + saved.getP());
        assertTrue(FloatView.getInstance().isShowing());
        assertTrue(logged("BaseActivity", "onLoginResultsuc"));
        // userID and userToke are read by reflection and must match the user BeSdk now holds, with
        // 10001 expected for the test account.
        assertEquals(10001, getField(activity, "userID"));
        assertEquals(BeSdk.getInstance().getUser().getToken(), getField(activity, "userToke"));
        assertNotNull(getField(activity, "userToke"));
        // The channel is appended to the game URL as a query parameter. The wait layer is placed
        // in the engine's root layout with four children.
        assertEquals("http://game.example/index_android.html?channel=2001", activity.nativeAndroid.getGameUrl());
        assertSame(activity.nativeAndroid.getRootFrameLayout(), activity.waitLayout.getParent());
        assertEquals(4, activity.waitLayout.getChildCount());
    }

    /** The game address is fetched off the main thread, and its answer is handed over on the main thread. */
    @Test
    public void gameAddressFetchLeavesTheMainThreadFree() {
        MainActivity activity = launchToLogin(true);
        final List<String> got = new ArrayList<>();
        // sendRequest is called on the main thread, and the callback records whether it ran on the
        // main looper together with the response.
        HttpManage.sendRequest(activity.getString(R.string.WEB_URL) + "?channel=7", activity, new HttpManage.HttpCallbackListener() {
            public void onFinish(String response) {
                got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response);
            }

            public void onError(Exception e) {
                got.add("error " + e);
            }
        });
        // The list must still be empty here, which shows the request did not finish synchronously
        // inside sendRequest.
        assertTrue("no answer while sendRequest holds the main thread", got.isEmpty());
        // waitFor polls until the answer arrives, and the recorded true shows the callback was
        // posted back to the main thread.
        waitFor("the game address", () -> !got.isEmpty());
        assertEquals(Collections.singletonList("true http://game.example/index_android.html?channel=7"), got);
    }

    @Test
    public void wrongPasswordShowsErrorDialogAndGameDoesNotStart() {
        final MainActivity activity = launchToLogin(true);
        // With a wrong password the error dialog shows code 1001. No engine or float view appears,
        // the account is not saved, and the login dialog stays open for another try.
        typeLogin(activity, ACCOUNT, "654321");
        waitFor("error dialog", () -> fragment(activity, "onAuthResult") != null);
        assertTrue(((TextView) view(fragment(activity, "onAuthResult"), "buer_tv_dialog_content")).getText().toString().contains("1001"));
        assertTrue(logged("BaseActivity", "onLoginResultUserInfo is Empty caused by 密码错误"));
        assertNull(activity.nativeAndroid);
        assertFalse(FloatView.getInstance().isShowing());
        assertFalse(LoginInfoUtils.isHaveAccountFormSDCard(activity, ACCOUNT));
        assertNotNull("the player can try again", fragment(activity, "logindialog"));
    }

    /** A typed login, then a new start of the app: the saved account logs in by itself. */
    private static MainActivity restartWithSavedAccount() {
        MainActivity first = loginToGame();
        first.finish();
        // Resetting ConnectSDK.isInit lets the next launch init again while the saved account
        // stays stored, so that launch logs in without typing.
        com.obmenia.connect.ConnectSDK.isInit = false;
        return launch();
    }

    /**
     * Takes the latest popup window of the application and requires it to be a showing
     * SwiAccountLoadingPop, failing the test otherwise.
     */
    private static SwiAccountLoadingPop pop() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof SwiAccountLoadingPop && pop.isShowing());
        return (SwiAccountLoadingPop) pop;
    }

    @Test
    public void autoLoginWithSavedAccountAfterTwoSeconds() throws Exception {
        // The server's earlier login count is taken first, so the test measures only what this
        // restart adds.
        int logins = Collections.frequency(PlatformServer.actions(), "login");
        final MainActivity activity = restartWithSavedAccount();
        long shown = System.currentTimeMillis();
        SwiAccountLoadingPop pop = pop();
        assertEquals("亲爱的player01，登录中",
                ((TextView) pop.getContentView().findViewById(id("buer_tv_loading_text"))).getText().toString());
        assertNull(fragment(activity, "logindialog"));
        waitFor("auto-login", () -> activity.nativeAndroid != null);
        // The pop's countdown delays the login, so at least 1500 ms must separate the pop
        // appearing from the engine starting.
        assertTrue(System.currentTimeMillis() - shown >= 1500);
        assertFalse(pop.isShowing());
        // There are two more logins than before: the typed one inside restartWithSavedAccount and
        // the automatic one.
        assertEquals(logins + 2, Collections.frequency(PlatformServer.actions(), "login"));
        assertEquals(10001, getField(activity, "userID"));
    }

    @Test
    public void switchAccountOnThePopOpensTheLoginDialog() {
        MainActivity activity = restartWithSavedAccount();
        SwiAccountLoadingPop pop = pop();
        // Switching account on the pop cancels the auto-login and stores isautologin as false. It
        // also opens the login dialog prefilled with the saved account, and the engine does not
        // start.
        pop.getContentView().findViewById(id("buer_btn_swi_account")).performClick();
        idle();
        assertFalse(pop.isShowing());
        assertFalse((Boolean) SPUtils.get(activity, "isautologin", true));
        DialogFragment login = fragment(activity, "logindialog");
        assertEquals(ACCOUNT, ((EditText) view(login, "buer_et_account")).getText().toString());
        assertNull(activity.nativeAndroid);
    }

    /** The pop taken down by its caller takes its countdown along: no timeout login follows. */
    @Test
    public void dismissedAutoLoginPopLogsNoOneIn() {
        int logins = Collections.frequency(PlatformServer.actions(), "login");
        MainActivity activity = restartWithSavedAccount();
        pop().dismiss();
        // settled lies 2500 ms ahead, past the pop's countdown, so this waitFor only lets that
        // time go by.
        long settled = System.currentTimeMillis() + 2500;
        waitFor("past the countdown", () -> System.currentTimeMillis() > settled);
        // Only the typed login of restartWithSavedAccount is added, because dismissing the pop
        // must stop its countdown.
        assertEquals(logins + 1, Collections.frequency(PlatformServer.actions(), "login"));
        assertNull(activity.nativeAndroid);
    }

    @Test
    public void startScreenLoginButtonWaitsForInitThenOpensLogin() {
        MainActivity activity = launch();
        // Before init the start screen's login button only gives the wait toast. After consent,
        // the description and granted permissions, init opens the login dialog, which is dismissed
        // so the button can be shown to reopen it.
        activity.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, "logindialog"));
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        answerPermissions(activity, true);
        ((DialogFragment) fragment(activity, "logindialog")).dismiss();
        assertNull(fragment(activity, "logindialog"));
        activity.findViewById(R.id.login_button).performClick();
        assertNotNull(fragment(activity, "logindialog"));
    }

    @Test
    public void extensionLoginTellsTheListenerThenTheGame() throws Exception {
        final MainActivity activity = launchToLogin(true);
        final List<String> heard = new ArrayList<>();
        // The listener records success, the return code and whether the engine existed at that
        // moment. "engine false" shows the listener is told before the game starts.
        BeSdk.getInstance().setOnAuthResultListener((suc, ret, msg, result) ->
                heard.add(suc + " " + ret + " engine " + (activity.nativeAndroid != null)));
        // An extension string made unique with nanoTime keeps this login apart from earlier tests,
        // and the resulting user name starts with ext_.
        BeSdk.getInstance().onLoginResult(activity, "ext-" + System.nanoTime(), true);
        waitFor("the game engine", () -> activity.nativeAndroid != null);
        assertEquals(Collections.singletonList("true 1 engine false"), heard);
        SDKUser user = BeSdk.getInstance().getUser();
        assertTrue(user.getUsername().startsWith("ext_"));
        assertEquals(Integer.parseInt(user.getUserID()), getField(activity, "userID"));
    }

    @Test
    public void emptyExtensionGoesToTheListenerOrElseTheCommonDialog() {
        final MainActivity activity = launchToLogin(true);
        final AtomicReference<String> heard = new AtomicReference<>();
        BeSdk.getInstance().setOnAuthResultListener((suc, ret, msg, result) -> heard.set(suc + " " + ret));
        // An empty extension fails with code 1003. While a listener is set, only the listener
        // hears it and no common dialog opens.
        BeSdk.getInstance().onLoginResult(activity, "", true);
        waitFor("the listener", () -> heard.get() != null);
        assertEquals("false 1003", heard.get());
        assertNull(fragment(activity, "onAuthResult"));
        BeSdk.getInstance().setOnAuthResultListener(null);
        // With the listener cleared, the same failure falls back to the onAuthResult dialog, and
        // the engine still does not start.
        BeSdk.getInstance().onLoginResult(activity, "", true);
        waitFor("the common dialog", () -> fragment(activity, "onAuthResult") != null);
        assertTrue(((TextView) view(fragment(activity, "onAuthResult"), "buer_tv_dialog_content")).getText().toString().contains("1003"));
        assertNull(activity.nativeAndroid);
    }

    @Test
    public void qqThirdLoginSignsInANewQqAccount() throws Exception {
        final MainActivity activity = launchToLogin(true);
        // The openid is made unique with nanoTime, and the resulting user name must carry the qq_
        // prefix, with its ID reaching the activity.
        LoginControl.getInstance().ThirdLogin(activity, new OauthResp("openid-" + System.nanoTime(), 258));
        waitFor("the game engine", () -> activity.nativeAndroid != null);
        SDKUser user = BeSdk.getInstance().getUser();
        assertTrue(user.getUsername(), user.getUsername().startsWith("qq_"));
        assertEquals(Integer.parseInt(user.getUserID()), getField(activity, "userID"));
    }

    @Test
    public void registerSuccessReportsTheRegisterThenLogsIn() throws Exception {
        final MainActivity activity = launchToLogin(true);
        // Clearing the actions first lets waitForAction count only the check calls made after
        // registerSuccess, two of them.
        PlatformServer.clearActions();
        ControlCenter.getInstance().registerSuccess(activity, "player02", "abcdef", true, BeApi.getChannel(), null);
        waitFor("the game engine", () -> activity.nativeAndroid != null);
        waitForAction("check", 2);
        // The registered player02 becomes the current user, and its ID 10002 reaches the activity.
        assertEquals("player02", BeSdk.getInstance().getUser().getUsername());
        assertEquals(10002, getField(activity, "userID"));
    }

    @Test
    public void bindPhoneCallsBackWithTheNumber() {
        MainActivity activity = loginToGame();
        final AtomicReference<String> bound = new AtomicReference<>();
        // bound::set is the callback. After the number is typed and bind is clicked, it must
        // receive the same number and the bindingPhoneDialog must close.
        ControlCenter.getInstance().bindPhone(activity, bound::set);
        DialogFragment dialog = fragment(activity, "bindingPhoneDialog");
        ((EditText) view(dialog, "buer_et_phone")).setText("13800138000");
        click(dialog, "buer_btn_bind");
        waitFor("bound", () -> bound.get() != null);
        assertEquals("13800138000", bound.get());
        assertNull(fragment(activity, "bindingPhoneDialog"));
    }

    @Test
    public void crashIsRecordedAndHandedToTheEarlierHandler() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The harness already has CrashHandler installed as the default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        final AtomicReference<Throwable> earlier = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.set(e));
        // After a recorder replaces the default handler, calling init again makes that recorder
        // the earlier handler to which the crash must be passed on.
        CrashHandler.getInstance().init(app);
        final IllegalStateException boom = new IllegalStateException("boom in game");
        Thread thread = new Thread(() -> {
            throw boom;
        }, "crashing-thread");
        thread.start();
        // join waits for the thread to die so the handlers have run before the checks. crash.log
        // in the app's cache directory must name both the thread and the exception.
        thread.join();
        assertSame(boom, earlier.get());
        String log = new String(Files.readAllBytes(new File(app.getCacheDir(), "crash.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("crashing-thread") && log.contains("IllegalStateException: boom in game"));
    }

    @Test
    public void savedAccountsKeepOneEntryPerAccountAndHideUnsavedPasswords() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginInfoUtils.addLoginInfoToStorage(ctx, "a1", "p1", true);
        LoginInfoUtils.addLoginInfoToStorage(ctx, "a2", "p2", true);
        // Saving a1 again with a new password replaces its entry and moves it to the end, so
        // storage keeps one entry per account in order of the last save.
        LoginInfoUtils.addLoginInfoToStorage(ctx, "a1", "p3", true);
        assertEquals("a2/p2 a1/p3", saved(ctx));
        // Deleting a1 leaves a2 as the last login.
        LoginInfoUtils.delAccountFormStorage(ctx, "a1");
        assertEquals("a2/p2", saved(ctx));
        LoginInfo last = LoginInfoUtils.getLastLoginInfo(ctx, LoginInfoUtils.getLoginInfoFormStorage(ctx));
        assertEquals("a2/p2", last.getU() + "/" + last.getP());
        // Saving with false keeps the account but drops its password, so the last entry reads as
        // a3 with nothing after the slash.
        LoginInfoUtils.addLoginInfoToStorage(ctx, "a3", "p4", false);
        last = LoginInfoUtils.getLastLoginInfo(ctx, LoginInfoUtils.getLoginInfoFormStorage(ctx));
        assertEquals("a3/", last.getU() + "/" + last.getP());
    }

    @Test
    public void freshSdkInstanceRestoresTheStoredUser() throws Exception {
        loginToGame();
        SDKUser before = BeSdk.getInstance().getUser();
        Field instance = BeSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance makes getInstance build a new BeSdk, which must
        // restore the same ID, name and token.
        instance.set(null, null);
        SDKUser after = BeSdk.getInstance().getUser();
        assertEquals("10001 player01 " + before.getToken(), after.getUserID() + " " + after.getUsername() + " " + after.getToken());
    }

    private static String saved(Context ctx) {
        // Joins each stored entry as account/password, separated by spaces and in storage order,
        // so one string comparison checks the whole list.
        StringBuilder out = new StringBuilder();
        for (LoginInfo info : LoginInfoUtils.getLoginInfoFormStorage(ctx)) {
            out.append(out.length() > 0 ? " " : "").append(info.getU()).append('/').append(info.getP());
        }
        return out.toString();
    }
}
