package app.login.dialog;

import android.content.Context;

import com.obmenia.sdk.utils.RUtils;

/**
 * Resource ids by name and screen sizes, through the SDK's RUtils.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        return RUtils.addRInfo(context, type, name);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return RUtils.getScreenHeight(context);
    }
}
