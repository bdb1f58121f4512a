package com.obmenia.sdk.model;

/**
 * One gift: reachable 1 when the player may take it, had 1 when already taken.
 */
public class GiftDatas {
    private int reachable;
    private int had;

    public int reachable() {
        return reachable;
    }

    public int getHad() {
        return had;
    }
}
