/*
 * Process-wide singleton that forwards game analytics events to an AnalyticsInterface obtained
 * from PluginFactory. The events cover levels, tasks, payments, item flows, login sessions and
 * level-ups. init must run first. Until it stores an interface, or whenever the factory returns
 * null, isSupport answers false and every event method does nothing. The only state is the lazily
 * created instance and the interface reference it holds.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.AnalyticsInterface;
import com.obmenia.PluginFactory;

public class AnalyticsPlugin {

    private static AnalyticsPlugin instance;

    /**
     * Creates the single instance on the first call; the private constructor keeps other code from
     * making more.
     */
    public static AnalyticsPlugin getInstance(){
        if (instance == null){
            instance = new AnalyticsPlugin();
        }
        return instance;
    }

    private AnalyticsInterface analyticsInterface;

    private AnalyticsPlugin(){}

    public void init(Activity activity){
        // Each call asks the factory again and replaces the held interface, even with null, so a
        // later init whose load fails turns all event forwarding off.
        analyticsInterface = (AnalyticsInterface) PluginFactory.getInstance().initPlugin(5, activity);
    }

    /**
     * Returns false before a successful init; otherwise it returns the plugin's own answer for the
     * flag.
     */
    public boolean isSupport(String flag){
        if(analyticsInterface == null){
            return false;
        }
        return analyticsInterface.isSupportMethod(flag);
    }

    public void startLevel(String levelName) {
        if(analyticsInterface != null){
            analyticsInterface.startLevel(levelName);
        }
    }

    public void failLevel(String levelName) {
        if(analyticsInterface != null){
            analyticsInterface.failLevel(levelName);
        }
    }

    public void finishLevel(String levelName) {
        if(analyticsInterface != null) {
            analyticsInterface.finishLevel(levelName);
        }
    }

    public void startTask(String taskid, String taskName){
        if(analyticsInterface != null) {
            analyticsInterface.startTask(taskid, taskName);
        }
    }

    public void failTask(String taskid){
        if(analyticsInterface != null) {
            analyticsInterface.failTask(taskid);
        }
    }

    public void finishTask(String taskid){
        if(analyticsInterface != null) {
            analyticsInterface.finishTask(taskid);
        }
    }

    /**
     * Passes money and coin on unchanged; no range or sign check is made here.
     */
    public void pay(double money, int coin) {
        if(analyticsInterface != null) {
            analyticsInterface.pay(money, coin);
        }
    }

    public void buy(String item, int itemAmount, double itemPrice) {
        if(analyticsInterface != null) {
            analyticsInterface.buy(item, itemAmount, itemPrice);
        }
    }

    public void use(String item, int itemAmount, double itemPrice) {
        if(analyticsInterface != null) {
            analyticsInterface.use(item, itemAmount, itemPrice);
        }
    }

    /**
     * bonusType is forwarded as given; its meaning is defined by the loaded plugin, not by this
     * wrapper.
     */
    public void bonus(String item, int itemAmount, double itemPrice, int bonusType) {
        if(analyticsInterface != null) {
            analyticsInterface.bonus(item, itemAmount, itemPrice, bonusType);
        }
    }

    public void login(String userid){
        if(analyticsInterface != null) {
            analyticsInterface.login(userid);
        }
    }

    public void logout(){
        if(analyticsInterface != null) {
            analyticsInterface.logout();
        }
    }

    public void levelup(int level){
        if(analyticsInterface != null) {
            analyticsInterface.levelup(level);
        }
    }
}
