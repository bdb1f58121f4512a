/*
 * Gates a caller's Runnable behind consent dialogs. show displays the protocol dialog whenever
 * BUER_PROTOCOL_GUIDELINE is non-empty and runs the Runnable on agree. showOnlyBySdk first passes
 * through requestMiUINetworkCompatApi31, then shows the protocol dialog only until SPUtils holds
 * GUIDELINE as true, keeping the open dialog in a static field so a second one is not stacked. The
 * Runnable runs directly when no dialog is needed, otherwise from a button click. Refusing the
 * protocol exits the process, so it never runs.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

@Keep
public class ProtocolGuideline {

    /**
     * Set only by showOnlyBySdk and cleared by its agree button; show uses a local dialog and
     * never touches this field.
     */
    private static ProtocolDialog protocolDialog;

    /**
     * protocol guideline Show the protocol dialog and click the agree button to activate the callback
     * @param activity
     * @param runnableCompat Callbacks after activation
     */
    @Keep
    public static void show(final @NonNull Activity activity,final @NonNull Runnable runnableCompat ){
        // show does not read the stored GUIDELINE flag, so it asks again on every call while a
        // guideline is configured.
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null) {
            final String guideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            if(!TextUtils.isEmpty(guideline)){
                final ProtocolDialog protocolDialog = ProtocolDialog.getInstance()
                        .setGuideline(guideline);
                protocolDialog
                        .setLeftBtnVisibility(View.VISIBLE)
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                protocolDialog.dismiss();
                                // Records agreement, so later showOnlyBySdk calls skip the
                                // protocol dialog.
                                SPUtils.put(activity,"GUIDELINE",true);
                                if(runnableCompat!=null){
                                    runnableCompat.run();
                                }
                            }
                        });
                protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                return;
            }
        }
        //Execution continues if there are no guidelines required
        if(runnableCompat!=null){
            runnableCompat.run();
        }
    }

    /**
     * Only for SDK internal use: shows the protocol dialog once, until it has been agreed to.
     * @param activity
     * @param runnableCompat
     */
    @Keep
    public static void showOnlyBySdk(final Activity activity,final Runnable runnableCompat){
        // If a protocol dialog from an earlier call is still on screen, this call returns, and its
        // Runnable is dropped rather than queued.
        if(protocolDialog!=null&&protocolDialog.getDialog()!=null&&protocolDialog.getDialog().isShowing()){
            Log.w("protocolDialog is showing");
            return;
        }

        //If the requirements are met, inform the request for relevant permissions
        requestMiUINetworkCompatApi31(activity, true, new Runnable(){
            @Override
            public void run() {
                // SPUtils.get gives the stored value or the false default; the cast expects a
                // boolean under GUIDELINE.
                boolean haveConfirmGuideline = (boolean)SPUtils.get(activity,"GUIDELINE",false);
                if(!haveConfirmGuideline){
                    SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
                    if (sdkParams != null) {
                        final String guideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
                        if(!TextUtils.isEmpty(guideline)){
                            protocolDialog = ProtocolDialog.getInstance()
                                    .setGuideline(guideline);
                            protocolDialog
                                    .setLeftBtnVisibility(View.VISIBLE)
                                    .setRightClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            protocolDialog.dismiss();
                                            // Cleared so the showing check above stops referring
                                            // to a dismissed dialog.
                                            protocolDialog = null;
                                            SPUtils.put(activity,"GUIDELINE",true);

                                            if(runnableCompat!=null){
                                                runnableCompat.run();
                                            }
                                        }
                                    });
                            protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                            return;
                        }
                    }
                }
                //Execution continues if there are no guidelines required
                if(runnableCompat!=null){
                    runnableCompat.run();
                }
            }
        });

    }


    public static void requestMiUINetworkCompatApi31(final Activity activity, boolean needCheckHave, final Runnable runnableCompat) {
        // Runs the Runnable at once when activity is null, the device is below API 31 (S), isMi()
        // is false, or needCheckHave is set and MIUI_GUIDELINE is already stored. Otherwise the
        // hint dialog decides when it runs.
        if (activity == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || !HardWareUtils.isMi()
                || (needCheckHave && (boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false))
        ) {

            if (runnableCompat != null) {
                runnableCompat.run();
            }
            return;
        }
        final MiUIGuidelineDialog dialog = MiUIGuidelineDialog.getInstance();
        // The left button is the only path that stores MIUI_GUIDELINE and goes on to the Runnable.
        dialog.setLeftBtnVisibility(View.VISIBLE).setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SPUtils.put(activity,"MIUI_GUIDELINE",true);

                        if(runnableCompat!=null){
                            runnableCompat.run();
                        }
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens this app's system details screen with request code 202204 and
                        // leaves the hint dialog open, because this listener does not dismiss it
                        // and the dialog is non-cancelable.
                        Intent intent;
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, 202204);
                    }
                });
        // Uses the tag "MiuiGuideline", separate from the protocol dialog's tag, so the two
        // duplicate-show checks do not interfere.
        dialog.show(activity.getFragmentManager(),"MiuiGuideline");
    }
}
