/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of key
 * and iv as given, and returns the ciphertext as Base64 on a single line.
 */
package com.obmenia.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption of the platform protocol: AES/CBC/PKCS5Padding, Base64 text.
 */
public class AesUtil {

    public static String encrypt(String key, String iv, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 bytes and the iv to 16 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
