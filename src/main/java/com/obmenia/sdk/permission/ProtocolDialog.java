/*
 * Non-cancelable agreement dialog that loads a guideline address into a WebView and offers refuse
 * and agree buttons. Loading starts one second after initView, and when progress reaches 100 the
 * content container appears and the progress view is hidden. Refusing finishes the hosting
 * activity and exits the process. Agreeing runs the listener given to setRightClickListener, or
 * only dismisses when none was given. onStart sizes the window from the screen metrics.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {

    private String leftBtnStr = "拒绝";
    private String rightBtnStr = "同意";
    /**
     * Address handed to WebView.loadUrl; set it through setGuideline before the view is created.
     */
    private String guideline;
    /**
     * Starts at 0, which equals View.VISIBLE.
     */
    private int leftVisible;
    private TextView buer_tv_dialog_left;
    private TextView buer_tv_dialog_right;
    private View.OnClickListener rightClickListener;
    private WebView buer_wb_dialog_content;
    private View buer_ll_protocol;
    private View buer_pb_wv;
    public static ProtocolDialog getInstance(){
        return new ProtocolDialog();
    }

    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    public ProtocolDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ProtocolDialog setRightBtnText(String text) {
        rightBtnStr = text;
        return this;
    }

    public ProtocolDialog setLeftBtnVisibility(int visibility) {
        leftVisible = visibility;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }


    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        // 设置对话框的宽高
        if (getDialog() != null && getDialog().getWindow() != null) {
            // In landscape both sides scale from the height, so on 2400x1080 the width is 1080
            // times panelWidthRatio. In portrait the width is width times panelWidthRatio and the
            // height is 61.8% of the screen height, so 1080x2400 gives a height of 1483.
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout(
                        (int) (dmDisplayMetrics.heightPixels * panelWidthRatio),
                        (int) (dmDisplayMetrics.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout(
                        (int) (dmDisplayMetrics.widthPixels * panelWidthRatio),
                        (int) (dmDisplayMetrics.heightPixels * 0.618));
            }

        }
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        buer_ll_protocol = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_ll_protocol"));
        buer_pb_wv = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_pb_wv"));

        buer_wb_dialog_content = (WebView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_wb_dialog_content"));
        // With JavaScript on and caching off, the page runs its scripts and is fetched again each
        // time the dialog opens.
        buer_wb_dialog_content.getSettings().setJavaScriptEnabled(true);
        buer_wb_dialog_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        buer_wb_dialog_content.getSettings().setSupportZoom(true);
        buer_wb_dialog_content.getSettings().setBuiltInZoomControls(true);
        // Together with overview mode, a wide viewport lets a desktop-width page fit the dialog's
        // width when first shown.
        buer_wb_dialog_content.getSettings().setUseWideViewPort(true);
        buer_wb_dialog_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        buer_wb_dialog_content.getSettings().setLoadWithOverviewMode(true);
        buer_wb_dialog_content.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true after loading the link keeps every navigation inside this
                        // WebView instead of handing it to another app.
                        view.loadUrl(url);
                        return true;
                    }

                }
        );
        // The load is deferred by 1000 ms, and guideline is read when the Runnable runs, not when
        // it is posted.
        buer_wb_dialog_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                buer_wb_dialog_content.loadUrl(guideline);
            }
        },1000);

        buer_wb_dialog_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress reports arrive repeatedly; only the report of 100 shows
                // buer_ll_protocol and hides buer_pb_wv.
                if (newProgress == 100) {

                    buer_ll_protocol.setVisibility(View.VISIBLE);
                    buer_pb_wv.setVisibility(View.GONE);
                }
            }
        });


        buer_tv_dialog_left = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        buer_tv_dialog_left.setVisibility(leftVisible);
        buer_tv_dialog_left.setText(leftBtnStr);
        // Refusing finishes the activity and then calls System.exit(0), which ends the whole
        // process rather than only closing the dialog.
        buer_tv_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                System.exit(0);
            }
        });
        buer_tv_dialog_right = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);

        // ProtocolGuideline's agree listeners dismiss the dialog, store the GUIDELINE flag and
        // then run the follow-up Runnable.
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

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same duplicate-show guard as MiUIGuidelineDialog: only an already visible instance whose
        // tag is present is skipped.
        if (isVisible()) {
            if (manager.findFragmentByTag(tag) != null) {
                return;
            }
        }

        super.show(manager, tag);
    }

}
