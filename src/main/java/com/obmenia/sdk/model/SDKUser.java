/*
 * Plain holder of the player's id, name, token, fcm and bindPhone. fcm and bindPhone are
 * write-only here: they have setters but no getters.
 */
package com.obmenia.sdk.model;

/**
 * The signed-in player handed to the game; it is also kept as JSON under "USER".
 */
public class SDKUser {
    private String userID;
    private String username;
    private String token;
    private String fcm;
    private int bindPhone;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    /**
     * An int, so it reads 0 until set.
     */
    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }
}
