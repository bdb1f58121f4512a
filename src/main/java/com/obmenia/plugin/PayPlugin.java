package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.PluginFactory;
import com.obmenia.sdk.log.Log;

public class PayPlugin {

    private static PayPlugin instance;

    public static PayPlugin getInstance(){
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    private PayInterface payInterface;

    private PayPlugin(){

    }

    /**
     * Loads the plugin only once; later calls are ignored while an interface is held. The log line
     * is written even if the factory returned null.
     */
    public void init(Activity activity){
        if (payInterface == null) {
            payInterface = (PayInterface) PluginFactory.getInstance().initPlugin(2, activity);
            Log.i("initPlugin payment loaded");
        }
    }

    public boolean isSupport(String flag){
        if (payInterface == null){
            return false;
        }
        return payInterface.isSupportMethod(flag);
    }

    /**
     * Loads the plugin on first use with this activity, so pay works without an earlier init call.
     * Without a payment plugin it does nothing.
     */
    public void pay(Activity activity, PayParams data) {
        if (payInterface == null) {
            init(activity);
        }
        Log.i("t pay now");
        if (payInterface != null) {
            payInterface.pay(data);
        }
    }

}
