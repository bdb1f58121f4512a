/*
 * Declares the account actions a channel adapter must handle, from login and account switching to
 * role data, gift codes and exit.
 */
package com.obmenia;

/**
 * A channel's user adapter, loaded by PluginFactory.
 */
public interface UserInterface {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String extraInfo);

    void switchLogin();

    void showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void postGiftCode(String giftCode);

    void startGameCenter(String code);
}
