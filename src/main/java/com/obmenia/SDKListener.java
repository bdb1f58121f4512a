package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

public interface SDKListener {

	/**
	 * Auth results carry a code, a message, the user and the login flag.
	 */
	void onAuthResult(int paramInt, String paramString,
			SDKUser paramSDKUser, boolean isLogin);

	void onPayResult(int paramInt,
			String paramString, PayParams paramPayParams);

	void onResult(int paramInt, String paramString);

}
