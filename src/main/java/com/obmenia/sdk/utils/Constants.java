/*
 * Holds the permission lists the SDK asks for and the external-storage location of the saved
 * login-info file.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.os.Environment;

public class Constants {
    /**
     * The runtime permissions the SDK asks for at start.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Resolved once, when the class is first loaded, from the external storage root;
     * ACCOUNT_FILE_PATH sits inside this directory.
     */
    public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/logininfo";
    public static final String ACCOUNT_FILE_PATH = ACCOUNT_DIR_PATH + "/logininfo.ini";
}
