package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

/**
 * What the game hears from the SDK; codes are those in Code.
 */
public interface SDKCallBack {
    void onInitResult(int code, String message);

    void onLoginResult(int code, String message, SDKUser user);

    void onLogoutResult(int code, String message);

    void onPayResult(int code, String message, PayParams payParams);

    void onExtension(ExtensionBean bean);

    void onExitResult(boolean isExit);
}
