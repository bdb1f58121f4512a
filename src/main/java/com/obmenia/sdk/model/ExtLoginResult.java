package com.obmenia.sdk.model;

/**
 * Answer to an extension login: the player itself.
 */
public class ExtLoginResult extends BaseData {
    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
