/*
 * Plays the game's side of MainActivity's bridge: each test signs in through
 * GameHarness.loginToGame, sends JSON commands on jsToNative with gameSends, and reads native's
 * replies from the engine's sentToGame record through lastToGame. Timers for the reconnect button
 * and the restart delay run on the main looper's fake clock through advance. The logout tests also
 * count the "gameurl" actions recorded by PlatformServer, so they can see when a new game URL is
 * fetched. Commands that end in System.exit are run inside exits so the JVM survives. The private
 * helpers at the end find the login pop, the reconnect button and the back-key dialog, and set the
 * phone's reported signal.
 */
package com.talsaro.gscsaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.PlatformServer;

/** The game's jsToNative commands, logout and the back key. */
public class GameBridgeTest extends GameHarness {
    /**
     * Sent by the game once it has loaded; after a login this is what makes native send
     * login_name.
     */
    private static final String LOADED = "{\"cmd\":\"loading_completed\"}";
    private static final String LOGOUT = "{\"cmd\":\"logout\"}";

    /** loading_completed drops the wait layer and hands the login to the game. */
    @Test
    public void loadingCompletedSendsLoginToGame() throws Exception {
        MainActivity activity = loginToGame();
        // The wait layer stays up from login until the game reports that it has loaded.
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());
        assertNull("nothing before the game loaded", lastToGame(activity));
        gameSends(activity, LOADED);
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        // The body arrives as a string that holds JSON, so it is parsed twice.
        JSONObject sent = new JSONObject(lastToGame(activity));
        assertEquals("login_name", sent.getString("cmd"));
        JSONObject body = new JSONObject(sent.getString("body"));
        assertEquals("10001", body.getString("userID"));
        // userToke carries the session id from the login that loginToGame performed.
        assertEquals(BaseInfo.gSessionObj.getSessionId(), body.getString("userToke"));
    }

    /** Reconnect shows after 10 s and restarts the engine; removeWaitLayer cancels it; reStartGame restarts. */
    @Test
    public void reconnectRemoveWaitLayerAndRestartGame() throws Exception {
        MainActivity activity = loginToGame();
        EgretNativeAndroid first = activity.nativeAndroid;
        Button reconnect = reconnectButton(activity);
        // At 8 s of fake time the reconnect button is still hidden; by 10 s it shows.
        advance(8000);
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
        advance(2000);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();
        idle();
        EgretNativeAndroid second = activity.nativeAndroid;
        // The click stops the old engine and starts a new instance on the same game URL.
        assertFalse(first.isRunning());
        assertNotSame(first, second);
        assertTrue(second.isRunning());
        assertEquals(first.getGameUrl(), second.getGameUrl());

        // The button is looked up again after the restart, so the check covers whatever button the
        // wait layer holds now.
        Button next = reconnectButton(activity);
        gameSends(activity, "{\"cmd\":\"removeWaitLayer\"}");
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        // A full 10 s after removeWaitLayer the button stays hidden, which shows the timer was
        // cancelled.
        advance(10000);
        assertEquals(View.INVISIBLE, next.getVisibility());

        gameSends(activity, "{\"cmd\":\"reStartGame\"}");
        // reStartGame stops the running engine and replaces it at once, without waiting for a
        // reconnect click.
        assertFalse(second.isRunning());
        assertNotSame(second, activity.nativeAndroid);
        gameSends(activity, LOADED);
        // The new engine gets login_name again once it reports loaded.
        assertEquals("login_name", new JSONObject(lastToGame(activity)).getString("cmd"));
    }

    /** Power/network and notch answers, copy, openUrl, closeGame. */
    @Test
    public void gameUtilities() throws Exception {
        MainActivity activity = loginToGame();
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name the bridge reports as netName is written into NetworkInfo's private field.
        setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // A GSM signal of -103 dBm is expected to be reported as netLevel 4.
        signal(activity, -103);
        gameSends(activity, "{\"cmd\":\"getPowerInfo\"}");
        JSONObject sent = new JSONObject(lastToGame(activity));
        assertEquals("setPowerInfo", sent.getString("cmd"));
        JSONObject body = new JSONObject(sent.getString("body"));
        assertEquals(42, body.getInt("power"));
        assertEquals("WIFI", body.getString("netName"));
        assertEquals(4, body.getInt("netLevel"));
        signal(activity, -81);
        gameSends(activity, "{\"cmd\":\"getPowerInfo\"}");
        // A GSM signal of -81 dBm is expected to be reported as netLevel 2.
        assertEquals(2, new JSONObject(new JSONObject(lastToGame(activity)).getString("body")).getInt("netLevel"));
        // This replaces the GSM cell with a single LTE cell at RSRP -100, which is also expected
        // to give level 4.
        signal(activity, CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build());
        gameSends(activity, "{\"cmd\":\"getPowerInfo\"}");
        assertEquals("LTE, no GSM reading", 4, new JSONObject(new JSONObject(lastToGame(activity)).getString("body")).getInt("netLevel"));

        gameSends(activity, "{\"cmd\":\"getNotchScreen\"}");
        // The whole reply is compared as a string: cmd comes before body, and body is a JSON
        // boolean here, not a string.
        assertEquals("{\"cmd\":\"isNotchScreen\",\"body\":false}", lastToGame(activity));

        // In commands from the game, body is a nested JSON object, unlike the string body of
        // native's replies.
        gameSends(activity, "{\"cmd\":\"copy\",\"body\":{\"copyString\":\"GIFT-888\"}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        gameSends(activity, "{\"cmd\":\"openUrl\",\"body\":{\"url\":\"http://news.example/a\"}}");
        // openUrl wraps an ACTION_VIEW intent for the URL in a chooser, which is what gets
        // started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/a", view.getDataString());

        // Checked first, so the finishing state seen below comes from closeGame itself.
        assertFalse(activity.isFinishing());
        // closeGame calls System.exit, which exits blocks and reports as true.
        assertTrue(exits(() -> gameSends(activity, "{\"cmd\":\"closeGame\"}")));
        assertTrue(activity.isFinishing());
    }

    /** sendToNative is echoed on sendToJS; engine events are logged. */
    @Test
    public void echoAndEngineEventLogs() {
        MainActivity activity = loginToGame();
        activity.nativeAndroid.callNative("sendToNative", "ping");
        activity.nativeAndroid.callNative("@onState", "running");
        activity.nativeAndroid.callNative("@onError", "net down");
        activity.nativeAndroid.callNative("@onJSError", "x is undefined");
        // The echo goes out on sendToJS, not nativeToJs, so it is read as the last raw record
        // instead of through lastToGame.
        String[] echo = activity.nativeAndroid.sentToGame.get(activity.nativeAndroid.sentToGame.size() - 1);
        assertEquals("sendToJS", echo[0]);
        assertEquals("Get message: ping", echo[1]);
        // Engine events starting with @ are only logged under BaseActivity as "Get <event>:
        // <value>".
        assertTrue(logged("BaseActivity", "Get @onState: running"));
        assertTrue(logged("BaseActivity", "Get @onError: net down"));
        assertTrue(logged("BaseActivity", "Get @onJSError: x is undefined"));
    }

    /** Malformed messages are logged as parse failures and change nothing. */
    @Test
    public void malformedMessagesAreLoggedAndIgnored() {
        MainActivity activity = loginToGame();
        gameSends(activity, "not json");
        // The expected message begins with a space; logged compares the whole text exactly.
        assertTrue(logged("BaseActivity", " onState message failed to analyze"));
        // The log is cleared so that the next check can be met only by the second message.
        ShadowLog.clear();
        gameSends(activity, "{\"cmd\":\"copy\"}");
        // A copy command without a body fails with the same log line as text that is not JSON.
        assertTrue(logged("BaseActivity", " onState message failed to analyze"));
        assertNull(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        // Neither bad message sent anything to the game.
        assertTrue(activity.nativeAndroid.sentToGame.isEmpty());
    }

    /** Before the game loaded, logout opens the login at once; the game gets no login meanwhile. */
    @Test
    public void logoutBeforeEnteringGameOpensLogin() throws Exception {
        MainActivity activity = loginToGame();
        // Before LOADED, logout opens the login pop at once.
        gameSends(activity, LOGOUT);
        assertNotNull(loginPop());
        gameSends(activity, LOADED);
        // sentToGame is empty across the whole test, so neither the logout nor the later LOADED
        // sent the game anything.
        assertTrue("no reload, no login_name", activity.nativeAndroid.sentToGame.isEmpty());
        autoLoginReturnsToGame(activity);
    }

    /** Logout in the game, with setRestartTime: reload and start screen, then login after the restart time. */
    @Test
    public void logoutInGameReloadsThenOpensLoginAfterRestartTime() throws Exception {
        MainActivity activity = loginToGame();
        gameSends(activity, LOADED);
        // Sets a 3000 ms delay before the login opens after an in-game logout.
        gameSends(activity, "{\"cmd\":\"setRestartTime\",\"body\":{\"time\":3000}}");
        EgretNativeAndroid engine = activity.nativeAndroid;
        // The gameurl count is taken before the logout, so the single new fetch can be seen later.
        int urls = Collections.frequency(PlatformServer.actions(), "gameurl");
        gameSends(activity, LOGOUT);
        // An in-game logout first tells the game to reload and shows the start screen with its
        // login button.
        assertEquals("{\"cmd\":\"reloadGame\"}", lastToGame(activity));
        assertNotNull(activity.findViewById(R.id.login_button));
        gameSends(activity, LOADED);
        // A LOADED during the delay is answered with nothing, so reloadGame stays the last
        // message.
        assertEquals("no login after logout", "{\"cmd\":\"reloadGame\"}", lastToGame(activity));
        // At 2500 ms of fake time, still short of 3000, there is no pop and the engine has not
        // been replaced.
        advance(2500);
        assertNull(loginPop());
        assertSame(engine, activity.nativeAndroid);
        advance(500);
        // At 3000 ms exactly one more game URL has been fetched and the login pop is open.
        assertEquals(urls + 1, Collections.frequency(PlatformServer.actions(), "gameurl"));
        assertNotNull(loginPop());
        autoLoginReturnsToGame(activity);
    }

    /** Back key asks to confirm; continue keeps the game, quit finishes. */
    @Test
    public void backKeyConfirmsExit() {
        MainActivity activity = loginToGame();
        AlertDialog dialog = pressBack(activity);
        // The dialog's message and button labels are fixed texts, checked as shown.
        assertEquals("确认退出游戏", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button keeps the game: the dialog closes and the activity does not finish.
        Button keep = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("继续游戏", keep.getText().toString());
        keep.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Quit is the neutral button; clicking it both exits and finishes the activity.
        Button quit = pressBack(activity).getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("退出游戏", quit.getText().toString());
        assertTrue(exits(() -> {
            quit.performClick();
            idle();
        }));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends only a key-down, idles so the dialog is shown, and requires the newest AlertDialog to
     * be showing.
     */
    private static AlertDialog pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** After a typed login, login opens as the auto-login pop, which signs player01 in again to a new engine. */
    private static void autoLoginReturnsToGame(MainActivity activity) throws Exception {
        // This is the auto-login pop: its loading text names the account that was typed earlier.
        PopupWindow pop = loginPop();
        assertEquals("亲爱的player01，登录中",
                ((TextView) pop.getContentView().findViewById(id("buer_tv_loading_text"))).getText().toString());
        EgretNativeAndroid engine = activity.nativeAndroid;
        // Waits in real time because the auto-login goes through HTTP on background threads; it is
        // done when the pop has closed and the engine is a new one.
        waitFor("auto-login into a new engine", () -> !pop.isShowing() && activity.nativeAndroid != engine);
        gameSends(activity, LOADED);
        JSONObject body = new JSONObject(new JSONObject(lastToGame(activity)).getString("body"));
        // The new engine receives the same user id after LOADED.
        assertEquals("10001", body.getString("userID"));
    }

    /**
     * Returns null unless the newest popup is a SwiAccountLoadingPop that is still showing, so a
     * closed pop counts as absent.
     */
    private static PopupWindow loginPop() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop instanceof SwiAccountLoadingPop && pop.isShowing() ? pop : null;
    }

    /**
     * Returns the first Button among the wait layer's direct children, and fails the test if there
     * is none.
     */
    private static Button reconnectButton(MainActivity activity) {
        for (int i = 0; i < activity.waitLayout.getChildCount(); i++) {
            if (activity.waitLayout.getChildAt(i) instanceof Button) return (Button) activity.waitLayout.getChildAt(i);
        }
        throw new AssertionError("no reconnect button");
    }

    /** The phone reports a GSM signal of the given strength. */
    private static void signal(MainActivity activity, int dbm) {
        // Builds a GSM cell with the given RSSI in dBm.
        signal(activity, CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build());
    }

    /** The phone reports the given cell's signal. */
    private static void signal(MainActivity activity, CellSignalStrength cell) {
        // The signal strength is replaced by this single cell, so any earlier reading is gone.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(cell)).build());
        // Idles so that the signal change reaches its listeners before the next command.
        idle();
    }
}
