package com.obmenia.sdk.model;

/**
 * Answer that carries nothing beyond ret and msg.
 */
public class GetVerificationCodeResult extends BaseData {
}
