/*
 * Holds process-wide SDK state as public static fields that any class reads and writes directly,
 * with no accessors or locking. Of these, only gOAId, gSessionObj and gDes are volatile, so a
 * write to them on one thread is seen by the others.
 */
package com.obmenia.sdk.net.status;

import android.content.Context;

import com.obmenia.sdk.model.LoginReturn;

public class BaseInfo {
    public static int screenOrientation = 1;
    /**
     * Fixed IV that OkHttpManger passes to AesUtil.encrypt, together with the first 16 characters
     * of gAppKey as the key, whenever it encrypts request parameters.
     */
    public static final String gIv = "1163079112928998";
    //  外显渠道ID
    public static String gChannelId;
    //  be平台传过来的appKey
    public static String gAppKey;
    //  be平台传过来的appId
    public static String gAppId;
    public static String PayType;
    public static String gMSId;//  专服ID
    @Deprecated
    public static Context gContext = null;
    public static volatile String gOAId;
    public static volatile LoginReturn gSessionObj = new LoginReturn();

    public static final String gVersion = "1.0.7";// sdk版本
    public static final String platform = "buer";
    //平台来源 腾讯开放平台渠道号 68 WeGame  69Q群里
    public static String gTencentMtype = "68";
    //是否有账号升级过
    public static int isHaveAccountUpgrade = 0;
    //临时保存phpsessid
    public static String tempPhpsessid;

    public static String argeement_url = "";
    /**是否显示悬浮框*/
    public static boolean isShowFloatView = true;
    public static volatile String gDes = "";
}
