/*
 * Static Android helpers that report the connection type and name, map cellular signal to a 1-4
 * level, read battery percentage and Wi-Fi RSSI, copy text to the clipboard and build cache and
 * game directory paths. Signal level comes two ways: getMobileDbm reads cell info once and returns
 * a level, while getMobileNetworkSignal registers a listener that keeps updating the shared static
 * netLevel. getAPP_gameDir and getNetWorkName also leave their last results in static fields.
 */
package cn.sh;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.List;

public class Utils {

    private static NetworkInfo info;
    private static ConnectivityManager connectivityManager;
    /**
     * Last files-directory path computed by getAPP_gameDir; null until that method runs.
     */
    private static String internalStorage;
    private static String GAME_ID="cqsj";
    /**
     * Latest level from the signal listener, 1 (strongest) to 4; it starts at 1, so readers see
     * the strongest level before any callback arrives.
     */
    public static int netLevel = 1;


    /**
     * 网络判断
     * @param context
     * @return
     */
    public static String bWifiOrMobile(Context context){

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Android Q the active network's capabilities are read; cellular is tested first, so
        // a network reporting both transports yields "MobileNet".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (networkCapabilities == null) {

                return "";
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            {
                return "MobileNet";
            }
            else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            {
                return "Wifi";

            }
            else{
                return "";
            }


        }else{
            // Before Q each type is queried on its own; when both mobile and Wi-Fi report
            // connected, the mobile check wins.
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   // 3G或4G等移动网络
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);        // wifi


            if (activeNetInfo != null && activeNetInfo.isConnected()){
                return "MobileNet";}
            else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                return "Wifi";}
        }


        return "";

    }

    /**
     * 剪贴板
     * @param s
     * @param context
     */
    public static void copyStr(String s,Context context){
        // Any failure, such as a missing clipboard service, is swallowed, and the toast is then
        // skipped because it comes after setPrimaryClip.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("Label", s);
            cm.setPrimaryClip(data);
            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_LONG).show();
        }
        catch(Exception e){

        }
    }

    /**
     * 获得内部存储中的游戏目录
     * @param cosActivity
     * @return
     */
    public static String getAPP_gameDir( Activity cosActivity){

            // Caches the files path in internalStorage as a side effect; e.g. a files dir of
            // /data/user/0/app/files gives /data/user/0/app/files/cqsj/preloadPath/version/.
            internalStorage=cosActivity.getFilesDir().getAbsolutePath();
            return internalStorage + "/" + GAME_ID + "/preloadPath/version/";


    }

    /**
     * 电量
     * @param context
     * @param cosActivity
     * @return
     */
    public static int getPowerInfo(Context context, Activity cosActivity) {

        // Battery charge as a percentage from the battery service's capacity property.
        // 使用BatteryManager获取电量
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }


    /**
     * 监听手机网络信号强度，结果写入 netLevel
     * netLevel 取值 1-4，值越小信号越强
     * @param context
     */
    public static void getMobileNetworkSignal(Context context, Activity cosActivity) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Each call registers another listener with tm.listen, and every registered listener
            // writes the same static netLevel.
            tm.listen(new PhoneStateListener(){
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    int asu = signalStrength.getGsmSignalStrength();//0-31,这个貌似是2G的信号强度
                    // Worked example: asu 20 gives -113 + 40 = -73 dBm, which is above -75, so
                    // netLevel becomes 1.
                    int dBm = -113 + 2 * asu;//对于3G来说，需要根据UMTS为使用的网络制式，参考Android SDK文档
                    // 99 is unknown: the phone is not on GSM (e.g. LTE or 3G). From Q the serving
                    // cell's own dBm is used; before Q, or with no cell reported, netLevel keeps its value.
                    if (asu == 99) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || signalStrength.getCellSignalStrengths().isEmpty()) {
                            return;
                        }
                        dBm = signalStrength.getCellSignalStrengths().get(0).getDbm();
                    }

                    // Bands exclude their lower edge: exactly -75 is level 2, -85 is level 3 and
                    // -95 is level 4.
                    if (dBm > -75) {
                        netLevel = 1;
                    }
                    else if (dBm > -85) {
                        netLevel = 2;
                    }
                    else if (dBm > -95) {
                        netLevel = 3;
                    }
                    else{
                        netLevel = 4;
                    }
                }
            },PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * 获取手机网络信号等级 1-4，值越小信号越强；没有定位权限时返回1
     * @param context
     * @return
     */
    public static int getMobileDbm(Context context){

        // Stays -1 when no cell info is read (old API, null list, or only unrecognized cell
        // types), and -1 is above -75, so those cases return level 1.
        int dbm = -1;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return 1;
            }
            // Every recognized entry overwrites dbm, so the last recognized cell in the list
            // decides the level, not necessarily the serving one.
            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            if(cellInfoList!=null){
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthGsm.getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthCdma.getDbm();
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthLte.getDbm();
                    } else {
                        // WCDMA cell info needs API 18, hence the extra version check inside the
                        // fallback branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                            if (cellInfo instanceof CellInfoWcdma) {
                                CellSignalStrengthWcdma cellSignalStrengthWcdma =
                                        ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                dbm = cellSignalStrengthWcdma.getDbm();
                            }
                        }
                    }

                }
            }

        }
        // Same thresholds as the listener: e.g. -90 dBm fails > -85 but passes > -95, giving 3.
        if (dbm > -75){
            return 1;
        }
        else if (dbm > -85) {
            return 2;
        }
        else if (dbm > -95) {
            return 3;
        }
        else{
            return 4;
        }
    }


    /**
     * 获的缓存地址
     * @param url
     * @return
     */
    public static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }




    public static int getCurrentNetworkRssi(Context context){
        // Reads the RSSI in dBm of the current Wi-Fi connection from
        // WifiManager.getConnectionInfo.
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getRssi();
    }



    public static String getNetWorkName(Context mContext) {

        connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also stores the service and the active NetworkInfo in the static fields; the type name
        // is returned only when that info is non-null and available, otherwise an empty string.
        info=connectivityManager.getActiveNetworkInfo();
        if (info!=null&&info.isAvailable()) {
            return info.getTypeName();
        } else {
            return  "";

        }
    }

}
