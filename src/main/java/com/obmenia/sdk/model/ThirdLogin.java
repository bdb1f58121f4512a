package com.obmenia.sdk.model;

/**
 * Answer to a QQ or WeChat login; it carries the same session and account as a login.
 */
public class ThirdLogin extends LoginReturn {
}
