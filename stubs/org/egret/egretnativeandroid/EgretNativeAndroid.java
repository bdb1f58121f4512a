// Stand-in for the Egret native engine: no rendering, no network; it keeps the game url,
// the registered interfaces and the messages sent to the game, and logs what happens.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private static final String TAG = "EgretStandIn";

    public final Config config = new Config();
    /** Messages sent native -> game, each as {name, message}. */
    public final List<String[]> sentToGame = Collections.synchronizedList(new ArrayList<String[]>());

    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private String gameUrl;
    private volatile boolean running;

    /**
     * This stub reads none of these settings; the engine applies them to the game it starts.
     */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        // Always true here; the engine's own check tells whether the device supports OpenGL ES
        // 2.0.
        return true;
    }

    public boolean initialize(String gameUrl) {
        // Only stores the url; the engine starts loading and running the game from it.
        this.gameUrl = gameUrl;
        running = true;
        Log.i(TAG, "initialize " + gameUrl);
        return true;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        synchronized (interfaces) {
            interfaces.put(name, iface);
        }
    }

    public void callExternalInterface(String name, String message) {
        sentToGame.add(new String[] {name, message});
        Log.i(TAG, "to game " + name + ": " + message);
    }

    /** Plays the game's side: calls the interface registered under name, if any. */
    public void callNative(String name, String message) {
        INativePlayer.INativeInterface iface;
        synchronized (interfaces) {
            iface = interfaces.get(name);
        }
        Log.i(TAG, "to native " + name + ": " + message);
        if (iface != null) {
            iface.callback(message);
        }
    }

    public void exitGame() {
        running = false;
        Log.i(TAG, "exitGame");
    }

    public boolean isRunning() {
        return running;
    }
}
