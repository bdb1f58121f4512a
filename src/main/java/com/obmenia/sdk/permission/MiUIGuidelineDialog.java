/*
 * Non-cancelable two-button dialog whose texts, left-button visibility and click handlers are set
 * through chained setters before show. initView looks the buttons up by resource name and applies
 * those values. A button with no listener set just dismisses the dialog.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class MiUIGuidelineDialog extends BaseDialogFragment {

    private TextView buer_tv_dialog_left;
    private TextView buer_tv_dialog_right;

    private String leftBtnStr = "已设置";
    private String rightBtnStr = "前往设置";
    /**
     * Defaults to 0, which equals View.VISIBLE, so the left button shows unless a caller passes
     * another value.
     */
    private int leftVisible;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    public static MiUIGuidelineDialog getInstance(){
        return new MiUIGuidelineDialog();
    }

    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public MiUIGuidelineDialog setLeftBtnText(String text) {
        leftBtnStr = text;
        return this;
    }

    public MiUIGuidelineDialog setRightBtnText(String text) {
        rightBtnStr = text;
        return this;
    }

    public MiUIGuidelineDialog setLeftBtnVisibility(int visibility) {
        leftVisible = visibility;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_miui_guideline";
    }

    @Override
    public void initView(View view) {
        // Back presses and outside taps do not close it, so the dialog stays open until a button
        // listener dismisses it.
        setCancelable(false);

        // RUtils.addRInfo resolves the id from its name at runtime. The setters take effect only
        // if they are called before this runs, because their values are applied only here.
        buer_tv_dialog_left = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        buer_tv_dialog_left.setVisibility(leftVisible);
        buer_tv_dialog_left.setText(leftBtnStr);


        buer_tv_dialog_right = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);

        if (rightClickListener != null) {
            buer_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (leftClickListener != null) {
            buer_tv_dialog_left.setOnClickListener(leftClickListener);
        } else {
            buer_tv_dialog_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing only when this instance is already visible and a fragment with the tag
        // exists. A fresh instance from getInstance is not visible yet, so it is always shown.
        if (isVisible()) {
            if (manager.findFragmentByTag(tag) != null) {
                return;
            }
        }

        super.show(manager, tag);
    }

}
