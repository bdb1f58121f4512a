/*
 * Exercises the floating account button, the gift notice and the BeApi calls a game makes, on top
 * of GameHarness's launch, sign-in and wait helpers. Button state is read by reflection from
 * FloatView's private fields, and its position is compared as an "x,y" screen string. Touches go
 * straight to the icon view as down, move and up events, with the looper idled after each one.
 * Server traffic is checked by counting action names in PlatformServer.actions(). Tests that
 * change static fields on BaseInfo put them back in finally blocks.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.MainActivityCallback;
import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.plugin.AnalyticsPlugin;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.reporter.database.DatabaseManager;
import com.obmenia.reporter.database.SqliteReportDao;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.SPUtils;
import com.talsaro.gscsaz.BaseActivity;
import com.talsaro.gscsaz.GameHarness;
import com.talsaro.gscsaz.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import standin.PlatformServer;

/** Float button, gift notification and the SDK calls games make. */
public class SdkCallsTest extends GameHarness {
    /**
     * The exact text expected both as the notification's text and, with notifications off, as the
     * toast, so it must match what the SDK posts character for character.
     */
    private static final String GIFT = "您的账号中有可领取的礼包";

    /**
     * Reads a private field by name, so renaming mFloatView in FloatView breaks every touch and
     * animation check here.
     */
    private static View icon() throws Exception {
        return (View) getField(FloatView.getInstance(), "mFloatView");
    }

    /**
     * Unboxes the field, so a field that is null throws instead of reading as false.
     */
    private static boolean floatState(String field) throws Exception {
        return (Boolean) getField(FloatView.getInstance(), field);
    }

    /**
     * Takes the content view's on-screen location, not the icon's, and joins it as "x,y" so one
     * assertion checks both coordinates.
     */
    private static String place() {
        int[] at = new int[2];
        FloatView.getInstance().getContentView().getLocationOnScreen(at);
        return at[0] + "," + at[1];
    }

    /** A finger down at raw (x0, y0), moved to and lifted at (x1, y1) on the float button. */
    private static void touch(int x0, int y0, int x1, int y1) throws Exception {
        // Each row is action, raw x, raw y; the move and the up share the end point, so the button
        // sees a release where the finger stopped.
        int[][] steps = {{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], step[1], step[2], 0);
            // Sets the view-relative point to (5, 5), inside the icon, and leaves the given
            // coordinates as the raw screen position.
            event.setLocation(5, 5);
            icon().dispatchTouchEvent(event);
            // Runs the work each event posts before the next event, so the button handles down,
            // move and up in order.
            idle();
        }
    }

    private static String userCenterAccount(Activity activity) {
        return ((TextView) view(fragment(activity, "userCenterDialog"), "buer_tv_account")).getText().toString();
    }

    private static ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A non-null nativeAndroid marks that the game has started after the typed login.
     */
    private static MainActivity loginAs(String account, String password) {
        MainActivity activity = launchToLogin(true);
        typeLogin(activity, account, password);
        waitFor("the game engine", () -> activity.nativeAndroid != null);
        return activity;
    }

    /**
     * Keeps the ActivityController so tests can drive pause, resume and other lifecycle steps; the
     * protocol dialog, the permission note and the permission request are answered in that order
     * to reach the login screen.
     */
    private static ActivityController<MainActivity> controllerToLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        answerPermissions(activity, true);
        return controller;
    }

    @Test
    public void floatButtonSitsLeftMiddleAndItsTapOpensUserCenterReporting150() throws Exception {
        MainActivity activity = loginToGame();
        assertTrue(FloatView.getInstance().isShowing());
        // Docked left at mid height: on a screen 800 pixels high the expected place is "0,400".
        assertEquals("0," + activity.getResources().getDisplayMetrics().heightPixels / 2, place());
        // A 2-pixel move, (10,240) to (12,242), still counts as a tap, since the user center
        // opens.
        touch(10, 240, 12, 242);
        assertEquals("当前账号: player01", userCenterAccount(activity));
        SqliteReportDao dao = (SqliteReportDao) DatabaseManager.getInstance().getDao(activity.getApplication(), SqliteReportDao.class);
        // The tap's report is stored as a delayed one (status "0", up to 100 rows) with click id
        // 150.
        waitFor("click 150 stored", () -> dao.query(new String[]{"0", "100"}).stream().anyMatch(r -> "150".equals(r.getClick_id())));
    }

    /** Snap rule: left edge below half the screen width, right edge (width - icon) from half on. */
    @Test
    public void dragSnapsToTheNearerEdgeWithoutOpeningUserCenter() throws Exception {
        MainActivity activity = loginToGame();
        int width = FloatView.getInstance().getContentView().getWidth();
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        String y = "," + (activity.getResources().getDisplayMetrics().heightPixels / 2 + 60);
        // The end x, 10 + screen / 2, is at least half the width, so the button snaps right to
        // screen - width; y moves by 300 - 240 = 60 from mid height. With a 480-pixel screen and a
        // 100-pixel icon it ends at x 380.
        touch(10, 240, 10 + screen / 2, 300);
        assertEquals((screen - width) + y, place());
        assertTrue(floatState("isPopInRight"));
        // The icon's left edge moves from screen - width by (screen / 2 - 21 + width) - (screen -
        // 20), ending at screen / 2 - 1, one pixel short of half, so it snaps back to the left; y
        // is unchanged.
        touch(screen - 20, 300, screen / 2 - 21 + width, 300);
        assertEquals("0" + y, place());
        assertFalse(floatState("isPopInRight"));
        // Neither drag opened the user center.
        assertNull(fragment(activity, "userCenterDialog"));
    }

    @Test
    public void idleHalfHidesTheButtonAfterThreeSeconds() throws Exception {
        loginToGame();
        // A drag restarts the idle count, so timing starts from here.
        touch(10, 240, 40, 240);
        long start = System.currentTimeMillis();
        assertFalse(floatState("mIsFloatSmall"));
        waitFor("half-hidden", () -> floatState("mIsFloatSmall") && icon().getAnimation() != null);
        // Allows 0.5 s of slack below the three-second idle time.
        assertTrue(System.currentTimeMillis() - start >= 2500);
    }

    @Test
    public void aTouchOnTheHalfHiddenButtonOnlyRestoresItAlsoAfterADrag() throws Exception {
        MainActivity activity = loginToGame();
        // Right after sign-in the button is left idle until it half-hides.
        waitFor("half-hidden", () -> floatState("mIsFloatSmall"));
        // A touch with no movement on the half-hidden button only brings it back.
        touch(5, 240, 5, 240);
        assertNull(fragment(activity, "userCenterDialog"));
        touch(10, 240, 40, 240);
        waitFor("half-hidden again", () -> floatState("mIsFloatSmall"));
        // The same holds when the half-hide followed a drag.
        touch(5, 240, 5, 240);
        assertNull("a touch after a drag", fragment(activity, "userCenterDialog"));
        // Only a touch on the restored button opens the user center.
        touch(5, 240, 5, 240);
        assertNotNull(fragment(activity, "userCenterDialog"));
    }

    /** At 2.8 s of idleness the button is still whole, so a tap opens the user center. */
    @Test
    public void aTapJustBeforeTheButtonHalfHidesIsAClick() throws Exception {
        MainActivity activity = loginToGame();
        touch(10, 240, 40, 240);
        FloatView floatView = FloatView.getInstance();
        ((Timer) getField(floatView, "mTimer")).cancel();
        // Puts the idle counter at 27 and runs one tick by hand, which the test treats as 2.8 s of
        // idleness, just short of half-hiding.
        setField(floatView, "mCnt", 27);
        ((TimerTask) getField(floatView, "mTimerTask")).run();
        touch(5, 240, 5, 240);
        assertNotNull(fragment(activity, "userCenterDialog"));
    }

    /** Docked right in a window that draws into the cutout (no clipping), the idle button stays flush with the edge. */
    @Test
    public void idleRightDockedButtonStaysOnScreenInCutoutMode() throws Exception {
        ActivityController<MainActivity> controller = controllerToLogin();
        // Set before sign-in, so the float window is laid out under this cutout mode.
        controller.get().getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        typeLogin(controller.get(), ACCOUNT, PASSWORD);
        waitFor("the game engine", () -> controller.get().nativeAndroid != null);
        int screen = controller.get().getResources().getDisplayMetrics().widthPixels;
        // Ends past half the width, so the button docks right and then idles.
        touch(10, 240, 10 + screen / 2, 300);
        waitFor("half-hidden", () -> icon().getAnimation() != null);
        // Even while it half-hides, the left edge stays at screen - width.
        assertEquals(screen - FloatView.getInstance().getContentView().getWidth(), Integer.parseInt(place().split(",")[0]));
    }

    /** A login in a second activity moves the button there. */
    @Test
    public void floatButtonStartedInASecondActivityShowsThere() throws Exception {
        loginToGame();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the button on another activity moves it there.
        FloatView.getInstance().startFloatView(second);
        idle();
        assertTrue(FloatView.getInstance().isShowing());
        assertTrue(icon().isAttachedToWindow());
        // The icon's window token is the second activity's, so the button's window is attached to
        // that activity.
        assertEquals(second.getWindow().getDecorView().getWindowToken(), icon().getApplicationWindowToken());
    }

    @Test
    public void floatButtonHiddenAndShownByTheGameAndOnPauseResume() throws Exception {
        ActivityController<MainActivity> controller = controllerToLogin();
        // A hide asked for before sign-in still holds once the button starts.
        BeApi.getInstance().hideFloatView();
        typeLogin(controller.get(), ACCOUNT, PASSWORD);
        waitFor("the game engine", () -> controller.get().nativeAndroid != null);
        assertTrue(FloatView.getInstance().isShowing());
        // The button exists but stays GONE until the game shows it.
        assertEquals(View.GONE, icon().getVisibility());
        BeApi.getInstance().showFloatView();
        assertEquals(View.VISIBLE, icon().getVisibility());
        BeApi.getInstance().hideFloatView();
        assertEquals(View.GONE, icon().getVisibility());
        BeApi.getInstance().showFloatView();
        controller.pause();
        // Pausing makes the button INVISIBLE, not GONE, which keeps it apart from the game's own
        // hide; resuming shows it again.
        assertEquals(View.INVISIBLE, icon().getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, icon().getVisibility());
    }

    @Test
    public void giftNotificationAfterLoginAndItsTapOpensUserCenter() throws Exception {
        MainActivity activity = loginToGame();
        // The gift notice arrives some time after sign-in, so it is polled.
        waitFor("gift notification", () -> !notices().getAllNotifications().isEmpty());
        Notification notification = notices().getAllNotifications().get(0);
        assertEquals(GIFT, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(fragment(activity, "userCenterDialog"));
        // Sends the notice's content intent as a tap on it would.
        notification.contentIntent.send();
        idle();
        assertEquals("当前账号: player01", userCenterAccount(activity));
    }

    /** Gift scan: player02 has had every gift, so nothing is posted. */
    @Test
    public void giftsAlreadyHadPostNothing() {
        // The count is taken first so that only this sign-in's gamecode query is awaited.
        int asked = Collections.frequency(PlatformServer.actions(), "gamecode");
        loginAs("player02", "abcdef");
        waitForAction("gamecode", asked + 1);
        // waitFor serves as a half-second pause that lets the gift answer be handled before
        // checking that nothing was posted.
        long settled = System.currentTimeMillis() + 500;
        waitFor("the answer", () -> System.currentTimeMillis() > settled);
        assertTrue(notices().getAllNotifications().isEmpty());
    }

    @Test
    public void withNotificationsOffTheGiftIsAToast() {
        // With notifications disabled the same text is expected as a toast.
        notices().setNotificationsEnabled(false);
        loginToGame();
        waitFor("gift toast", () -> ShadowToast.showedToast(GIFT));
        assertTrue(notices().getAllNotifications().isEmpty());
    }

    @Test
    public void orientationMapsToSensorModes() {
        // Pairs of game value and expected BaseInfo.screenOrientation; 7, outside 0 to 2, gets the
        // same SENSOR mode as 2.
        int[][] cases = {{0, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT}, {1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {2, ActivityInfo.SCREEN_ORIENTATION_SENSOR}, {7, ActivityInfo.SCREEN_ORIENTATION_SENSOR}};
        try {
            for (int[] c : cases) {
                BeApi.getInstance().setScreenOrientation(c[0]);
                assertEquals("orientation " + c[0], c[1], BaseInfo.screenOrientation);
            }
        } finally {
            // The field is static and shared by all tests, so it is reset to 1 whatever the cases
            // left.
            BaseInfo.screenOrientation = 1;
        }
    }

    @Test
    public void gameQueriesAnswerUidAppIdChannelAndGameCenterOpensUserCenter() {
        MainActivity activity = launchToLogin(true);
        // getUid is null before sign-in.
        assertNull(BeApi.getInstance().getUid());
        typeLogin(activity, ACCOUNT, PASSWORD);
        waitFor("signed in", () -> "10001".equals(BeApi.getInstance().getUid()));
        assertEquals("1001", BeApi.getAppId());
        assertEquals("1", BeApi.getChannel());
        // Opens the same user center the float button opens.
        BeApi.getInstance().startGameCenter();
        idle();
        assertEquals("当前账号: player01", userCenterAccount(activity));
    }

    /** Uid rule: only the signed-in session answers, not the user an earlier run saved nor one who logged out. */
    @Test
    public void uidComesFromTheSignedInSessionOnly() {
        // A saved USER entry with the same user id must not count as a sign-in.
        SPUtils.put(RuntimeEnvironment.getApplication(), "USER", "{\"userID\":\"10001\"}");
        MainActivity activity = launchToLogin(true);
        assertNull(BeApi.getInstance().getUid());
        typeLogin(activity, ACCOUNT, PASSWORD);
        waitFor("signed in", () -> "10001".equals(BeApi.getInstance().getUid()));
        BeApi.getInstance().logout(activity);
        // getUid goes back to null right after logout.
        assertNull(BeApi.getInstance().getUid());
    }

    @Test
    public void oaidObserverIsToldTheOaidOrEmpty() {
        List<String> told = new ArrayList<>();
        // The observer is told during registration, since the list is read with no wait; with
        // gOAId unset it is told an empty string.
        BeApi.registerOAIDObserver(RuntimeEnvironment.getApplication(), told::add);
        BaseInfo.gOAId = "oaid-7";
        try {
            // With gOAId set, the second registration is told "oaid-7"; the field is reset in
            // finally for later tests.
            BeApi.registerOAIDObserver(RuntimeEnvironment.getApplication(), told::add);
        } finally {
            BaseInfo.gOAId = null;
        }
        assertEquals(Arrays.asList("", "oaid-7"), told);
    }

    @Test
    public void authenticationIsToldTheFcmOnAutoLoginOnly() {
        List<String> told = new ArrayList<>();
        BeApi.getInstance().authentication(told::add);
        MainActivity activity = loginToGame();
        assertTrue("not on a typed login", told.isEmpty());
        // BeApi.login with the saved account is the auto-login; only it answers the callback, here
        // with "1".
        BeApi.getInstance().login(activity);
        waitFor("auto-login", () -> !told.isEmpty());
        assertEquals(Arrays.asList("1"), told);
    }

    @Test
    public void authenticationIsNotToldForAnAccountWithoutRealName() {
        List<String> told = new ArrayList<>();
        BeApi.getInstance().authentication(told::add);
        MainActivity activity = loginAs("player02", "abcdef");
        BeApi.getInstance().login(activity);
        // login first takes the button away, so waiting for it to show again covers the whole
        // auto-login before checking that nothing was told.
        assertFalse(FloatView.getInstance().isShowing());
        waitFor("auto-login", () -> FloatView.getInstance().isShowing());
        assertTrue(told.isEmpty());
    }

    @Test
    public void everyLifecycleForwardReachesTheActivityCallbacks() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each callback it receives.
        BeSdk.getInstance().setActivityCallback((MainActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MainActivityCallback.class}, (proxy, method, args) -> {
                    // Methods declared by Object are answered without being recorded; equals
                    // compares identity.
                    if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 1;
                    calls.add(method.getName());
                    return null;
                }));
        ActivityController<MainActivity> controller = controllerToLogin();
        MainActivity activity = controller.get();
        // onCreate arrives during setup; the list is then cleared so that only the steps below are
        // recorded.
        assertTrue(calls.contains("onCreate"));
        calls.clear();
        // restart yields onRestart, onStart and onResume in turn.
        controller.pause().stop().restart().resume().newIntent(new Intent()).saveInstanceState(new Bundle());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // onActivityResult is protected on BaseActivity, so it is called by reflection.
        Method result = BaseActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 1, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        activity.onWindowFocusChanged(true);
        // A back key down is expected to reach the callbacks as onBackPressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        // Exact list equality also checks that no forward is repeated or out of order.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onSaveInstanceState",
                "onConfigurationChanged", "onActivityResult", "onRequestPermissionsResult", "onWindowFocusChanged", "onBackPressed",
                "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void withNoAdapterPluginsSupportNothingAndTheirCallsAreNoOps() {
        MainActivity activity = launchToLogin(true);
        // With no adapter plugin the SDK is the official one and shows its own login dialog.
        assertTrue(ConnectSDK.isOfficial());
        assertNotNull("the SDK's own login", fragment(activity, "logindialog"));
        assertFalse(PayPlugin.getInstance().isSupport("pay"));
        AnalyticsPlugin analytics = AnalyticsPlugin.getInstance();
        analytics.init(activity);
        assertFalse(analytics.isSupport("pay"));
        // Snapshot, so any call below that reached the server would show as a new action.
        int actions = PlatformServer.actions().size();
        UserPlugin.getInstance().login("extra");
        UserPlugin.getInstance().login(activity);
        UserPlugin.getInstance().submitExtraData(new UserExtraData());
        PayPlugin.getInstance().pay(activity, new PayParams());
        analytics.pay(6, 60);
        idle();
        assertEquals(actions, PlatformServer.actions().size());
        // The plugin's login did not open the user center either.
        assertNull(fragment(activity, "userCenterDialog"));
    }
}
