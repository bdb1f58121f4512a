package com.talsaro.gscsaz;

import android.app.Application;
import android.content.Context;

import com.obmenia.BeSdk;

/**
 * The game's Application: starts the SDK as BeSdk's comments ask.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BeSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeSdk.getInstance().onAppCreate(this);
    }
}
