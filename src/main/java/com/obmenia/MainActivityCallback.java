/*
 * Mirrors the Android Activity callbacks one for one, so an implementer gets the game activity's
 * lifecycle, results, permission answers, intents, configuration and focus changes without
 * subclassing the activity. Create, start, pause, resume, stop, destroy and restart carry the
 * activity; the others carry only the platform's own arguments.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, forwarded by BeSdk to each registered callback.
 */
public interface MainActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onRestart(Activity activity);

    void onWindowFocusChanged(boolean hasFocus);
}
