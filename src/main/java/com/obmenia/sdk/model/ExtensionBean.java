package com.obmenia.sdk.model;

/**
 * Extra data a channel may hand to the game through SDKCallBack.onExtension.
 */
public class ExtensionBean {
}
