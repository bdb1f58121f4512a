package com.obmenia.sdk.dialog.callback;

/**
 * Answers of the auto-login pop: its time ran out, or the player chose to switch account.
 */
public interface SwiAccountCallBack {
    void timeOutLogin();

    void swiAccount();
}
