package com.obmenia;

/**
 * A QQ (login type 258) or WeChat authorization handed to LoginControl.ThirdLogin.
 */
public class OauthResp {
    private final String openId;
    private final int loginType;

    public OauthResp(String openId, int loginType) {
        this.openId = openId;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public int getLoginType() {
        return loginType;
    }
}
