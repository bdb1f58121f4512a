package com.obmenia;

/**
 * A channel's pay adapter, loaded by PluginFactory.
 */
public interface PayInterface {
    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
