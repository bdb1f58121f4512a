package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmenia.sdk.utils.RUtils;

/**
 * Base of the SDK's dialogs: the layout named by getLayoutId, bound in initView. The panel ratios
 * are the share of the screen a dialog may size itself to.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mContext;
    protected float panelWidthRatio = 0.8f;
    protected float panelHeightRatio = 0.8f;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RUtils.addRInfo(getActivity(), "layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }
}
