package com.obmenia.sdk.net.utilss;

import com.obmenia.reporter.util.CommonUtil;

public class MD5 {

    /**
     * 32 lowercase hex characters; the digest is the reporter library's.
     */
    public static String getMD5String(String s) {
        return CommonUtil.md5(s);
    }
}
