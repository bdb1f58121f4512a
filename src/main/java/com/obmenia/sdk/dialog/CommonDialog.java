/*
 * A generic message dialog set up by chained setters before show. initView copies the stored title
 * and content into the layout's text views only when the view is built, so the setters must run
 * before that. The left button always dismisses; the right button runs whatever listener was set.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

/**
 * A message with a close button and, unless setShowOneBtn(true), a right button.
 */
public class CommonDialog extends BaseDialogFragment {
    private String title;
    private String content;
    private boolean showOneBtn;
    private View.OnClickListener rightClickListener;

    public static CommonDialog getInstance() {
        return new CommonDialog();
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        this.showOneBtn = showOneBtn;
        return this;
    }

    /**
     * Wraps DialogFragment.setCancelable so the call can stay in the builder chain.
     */
    public CommonDialog setDiaCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_common";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_dialog_title"))).setText(title);
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_dialog_content"))).setText(content);
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_dialog_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        View right = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_dialog_right"));
        right.setVisibility(showOneBtn ? View.GONE : View.VISIBLE);
        // The right listener is not wrapped with a dismiss, so the dialog stays open unless the
        // listener closes it itself; with no listener set, a click on the button does nothing.
        right.setOnClickListener(rightClickListener);
    }
}
