package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

public interface SDKListener {

	/**
	 * Auth results carry a code, a message, the user and whether the game is to hear of them.
	 */
	void onAuthResult(int code, String msg,
			SDKUser user, boolean isCallBackCP);

	void onPayResult(int code,
			String msg, PayParams payParams);

	void onResult(int code, String msg);

}
