/*
 * Base for login dialog fragments that registers each instance with DialogManager when it is
 * constructed and unregisters it on dismiss. Subclasses supply a layout name, a size given as
 * screen ratios, and view setup. The base looks up the style and layout by name through
 * ResourceUtils, inflates the layout and hands the view to initView, then sizes the window once
 * the activity exists.
 */
package app.login.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 弹窗基类，完善基本属性
 */

public abstract class LoginDialogBase extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreate, onCreateView and onActivityCreated, so their
     * resource lookups get a non-null context.
     */
    public Context context;

    public abstract DialogSize getDialogSize();


    public abstract void initView(View view);

    public abstract String getLayoutName();

    /**
     * Screen fractions where widthRatio scales the shorter screen side and heightRatio the longer
     * one, whatever the orientation.
     */
    public static class DialogSize {
        public final float widthRatio;
        public final float heightRatio;

        public DialogSize(float widthRatio, float heightRatio) {
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
        }

        public static float getWidthRatio(DialogSize dialogSize) {
            return dialogSize.widthRatio;
        }

        public static float getHeightRatio(DialogSize dialogSize) {
            return dialogSize.heightRatio;
        }
    }


    public LoginDialogBase() {
        DialogManager.getInstance().addDialog(this);
    }


    @Override
    public void dismiss() {

        super.dismiss();

        DialogManager.getInstance().removeDialog(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a 1080x1920 portrait screen with ratios 0.8 and 0.5, the dialog is 864 wide and 960
        // high. Turned to 1920x1080, the width is 1080*0.8 = 864 and the height is 1920*0.5 = 960,
        // so the dialog keeps its pixel size. The int casts truncate fractions.
        DialogSize dialogSize = getDialogSize();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int width = ResourceUtils.getScreenWidth(context);
        int height = ResourceUtils.getScreenHeight(context);
        if(width < height) {//竖屏
            params.width = (int) (width * DialogSize.getWidthRatio(dialogSize));
            params.height = (int) (height * DialogSize.getHeightRatio(dialogSize));
        } else {//横屏
            params.width = (int) (height * DialogSize.getWidthRatio(dialogSize));
            params.height = (int) (width * DialogSize.getHeightRatio(dialogSize));
        }

        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                ResourceUtils.getResourceId(
                        context, "style", "nbx_login_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(context, "layout"
                , getLayoutName()), container);
        initView(v);
        return v;
    }
}
