/*
 * Declares the analytics events a channel adapter receives. These are level and task progress
 * keyed by name or id, payments, item buys, uses and bonuses, account login and logout, and
 * level-ups.
 */
package com.obmenia;

/**
 * A channel's analytics adapter, loaded by PluginFactory.
 */
public interface AnalyticsInterface {
    boolean isSupportMethod(String methodName);

    void startLevel(String levelName);

    void failLevel(String levelName);

    void finishLevel(String levelName);

    void startTask(String taskid, String taskName);

    void failTask(String taskid);

    void finishTask(String taskid);

    void pay(double money, int coin);

    void buy(String item, int itemAmount, double itemPrice);

    void use(String item, int itemAmount, double itemPrice);

    void bonus(String item, int itemAmount, double itemPrice, int bonusType);

    void login(String userid);

    void logout();

    void levelup(int level);
}
