/*
 * Keeps the list of saved accounts and passwords in a small JSON file and mirrors the most recent
 * login in shared preferences through RUtils. The file lives in app-internal storage on Android
 * 10+ targets or when storage permission is missing, and at the account paths in Constants
 * otherwise. Each method repeats that choice, so reads and writes reach the same file only while
 * the permission state stays the same. Entries are stored as a JSON array of one-key objects
 * mapping account to password; getLoginInfo parses this format and listToJSon produces it.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoUtils {

    /**
     * Creates the directory and an empty file when they are absent, then reads the file. An empty
     * or unreadable file yields an empty list rather than null.
     */
    public static List<LoginInfo> getLoginInfoFormStorage(Context context) {
        File dirFile;
        File loginInfoFile;
        boolean useAppStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            useAppStorage = true;
        } else {
            useAppStorage =
                    CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context);
        }

        if (useAppStorage) {
            dirFile = new File(context.getFilesDir() + "/logininfo");
            loginInfoFile = new File(dirFile, "logininfo.ini");
        } else {
            dirFile = new File(Constants.ACCOUNT_DIR_PATH);
            loginInfoFile = new File(Constants.ACCOUNT_FILE_PATH);
        }

        String content = "";
        try {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (!loginInfoFile.exists()) {
                loginInfoFile.createNewFile();
            }

            BufferedReader br = new BufferedReader(new FileReader(loginInfoFile));
            StringBuffer sb = new StringBuffer();
            String readline;
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            content = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        return !TextUtils.isEmpty(content) ? getLoginInfo(content) : new ArrayList<>();
    }

    /**
     * account and password must be non-null. The method returns early when account, password and
     * save flag all equal the stored preferences, so repeating the same login writes nothing.
     */
    public static void addLoginInfoToStorage(Context context, String account, String password, boolean isSave) {
        if (account.equals(RUtils.getStringKeyForValue(context, "buer_account"))
                && password.equals(RUtils.getStringKeyForValue(context, "buer_password"))
                && isSave == RUtils.getStringKeyForBoolValue(context, "buer_issave")) {
            return;
        }

        // Preferences are updated before the file, so they hold the latest login even if the file
        // write below fails.
        RUtils.setSharePreferences(context, "buer_account", account);
        RUtils.setSharePreferences(context, "buer_password", password);
        RUtils.setSharePreferences(context, "buer_issave", isSave);

        // On a fresh file, getStrFormSDCard returns an empty string, not null. getLoginInfo then
        // fails to parse it, logs the error and returns an empty list.
        String listStr = getStrFormSDCard(context);
        List<LoginInfo> infoList;
        if (listStr != null) {
            infoList = getLoginInfo(listStr);
        } else {
            infoList = new ArrayList<>();
        }

        List<LoginInfo> newInfoList = new ArrayList<>();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setU(account);
        loginInfo.setP(password);
        newInfoList.add(loginInfo);

        // An existing entry for this account is removed before the new one is appended at the end.
        // The end of the list is the position getLastLoginInfo falls back to.
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(account)) {
                infoList.remove(i);
            }

        }
        infoList.addAll(newInfoList);

        String jsonStr = listToJSon(infoList);
        addStrToSDCard(context, jsonStr);
    }

    /**
     * Removes only the first entry for the account. If that account is the one held in
     * preferences, the stored account and password are cleared. The file is rewritten even when
     * nothing matched.
     */
    public static void delAccountFormStorage(Context context, String account) {
        Log.i("account : " + account);
        List<LoginInfo> infoList = new ArrayList<>();
        String listStr = getStrFormSDCard(context);
        if (!TextUtils.isEmpty(listStr)) {
            infoList = getLoginInfo(listStr);
        }
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                deleLastAccount(account);
                infoList.remove(i);
                break;
            }
        }

        String jsonStr = listToJSon(infoList);
        addStrToSDCard(context, jsonStr);
    }

    public static boolean isHaveAccountFormSDCard(Context context, String account) {
        Log.i("account : " + account);
        List<LoginInfo> infoList = null;
        String listStr = getStrFormSDCard(context);
        // The file is parsed only when it has text. An unparsable file also returns false, because
        // getLoginInfo then yields an empty list.
        if (!TextUtils.isEmpty(listStr)) {
            infoList = getLoginInfo(listStr);
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getU().equals(account)) {
                    Log.i("for account : " + account);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads and writes preferences through the SDK's application object rather than a caller
     * context. The save flag is left unchanged.
     */
    private static void deleLastAccount(String account) {
        if (account.equals(RUtils.getStringKeyForValue(BeSdk.getInstance().getApplication(), "buer_account"))) {
            Log.i("account.equals(buer_ACCOUNT)");
            RUtils.setSharePreferences(BeSdk.getInstance().getApplication(), "buer_account", "");
            RUtils.setSharePreferences(BeSdk.getInstance().getApplication(), "buer_password", "");
        }
    }

    /**
     * Makes the same location choice and file creation as getLoginInfoFormStorage but returns the
     * raw joined text. Any error gives an empty string, never null.
     */
    private static String getStrFormSDCard(Context context) {
        File dirFile;
        File loginInfoFile;
        boolean useAppStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            useAppStorage = true;
        } else {
            useAppStorage =
                    CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context);
        }
        if (useAppStorage) {
            dirFile = new File(context.getFilesDir() + "/logininfo");
            loginInfoFile = new File(dirFile, "logininfo.ini");
        } else {
            dirFile = new File(Constants.ACCOUNT_DIR_PATH);
            loginInfoFile = new File(Constants.ACCOUNT_FILE_PATH);
        }
        String content = "";
        try {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (!loginInfoFile.exists()) {
                loginInfoFile.createNewFile();
            }

            BufferedReader br = new BufferedReader(new FileReader(loginInfoFile));
            StringBuffer sb = new StringBuffer();
            String readline;
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            content = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        return content;
    }

    /**
     * Overwrites the whole file with content. Failures are only logged, so callers cannot tell
     * whether the write happened.
     */
    private static void addStrToSDCard(Context context, String content) {
        File dirFile;
        File loginInfoFile;
        boolean useAppStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            useAppStorage = true;
        } else {
            useAppStorage =
                    CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context);
        }
        if (useAppStorage) {
            dirFile = new File(context.getFilesDir() + "/logininfo");
            loginInfoFile = new File(dirFile, "logininfo.ini");
        } else {
            dirFile = new File(Constants.ACCOUNT_DIR_PATH);
            loginInfoFile = new File(Constants.ACCOUNT_FILE_PATH);
        }
        try {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (!loginInfoFile.exists()) {
                loginInfoFile.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(loginInfoFile)) {
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Each array element may hold several keys, and each key/value pair becomes its own entry, so
     * [{"a":"1","b":"2"}] yields two LoginInfo items. A parse error stops the loop but keeps the
     * entries already read.
     */
    private static List<LoginInfo> getLoginInfo(String jsonStr) {
        List<LoginInfo> datas = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        LoginInfo loginInfo = new LoginInfo();
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        loginInfo.setU(name);
                        loginInfo.setP(value);
                        datas.add(loginInfo);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage().toString());
            Log.e("get infomap exception , e : " + e);
        }

        return datas;
    }

    /**
     * Each entry becomes a one-key object; account a with password 1 gives [{"a":"1"}]. A null
     * account makes put throw, which is logged and leaves an empty object in the array.
     */
    private static String listToJSon(List<LoginInfo> datas) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put(datas.get(i).getU(), datas.get(i).getP());
            } catch (JSONException e) {
                Log.e(e.getMessage().toString());
                e.printStackTrace();
            }
            mJsonArray.put(object);
        }
        return mJsonArray.toString();
    }

    /**
     * When preferences hold both an account and a password, that pair wins, with the password
     * blanked unless the save flag is set. Otherwise the last list entry is returned, and a null
     * or empty list gives an empty LoginInfo.
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        LoginInfo info = new LoginInfo();
        String userName = RUtils.getStringKeyForValue(context, "buer_account");
        String password = RUtils.getStringKeyForValue(context, "buer_password");
        boolean isSave = RUtils.getStringKeyForBoolValue(context, "buer_issave");

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            if (list != null && list.size() > 0) {
                info = list.get(list.size() - 1);
            }
        } else {
            info.setU(userName);
            if (isSave) {
                info.setP(password);
            } else {
                info.setP("");
            }

        }
        return info;
    }
}
