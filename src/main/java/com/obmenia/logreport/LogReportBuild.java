/*
 * Declares the reporting hooks a log reporter must answer: activity lifecycle steps, login,
 * logout, registration, order and payment results, exit, extra user data, raw data feeds and a URL
 * reset. Having no bodies, it leaves all behaviour to subclasses such as LogReportAdapter.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.model.LoginReturn;

import java.util.Map;

public  abstract class LogReportBuild {

	public abstract void onEventReport(Object object);

	public abstract void onPauseReport(Activity mActivity);

	public  abstract void onRetainReport(Context context);

	public abstract void onLoginReport(LoginReturn loginReturn);
	
	public abstract void onLogoutReport();
	
	public abstract void onResumeReport(Activity mActivity);
	
	/**
	 * Five hooks are protected: new intent, stop, destroy, restart and permission results. Outside
	 * the package only subclasses can call them, unless a subclass widens their access.
	 */
	protected abstract void onNewIntentReport(Intent intent);

	protected abstract void onStopReport(Activity mActivity);

	protected abstract void onDestroyReport(Activity mActivity);

	public abstract void onCreateReport(Context context);

	public abstract void initLogReport(Context context);

	protected abstract void onRestartReport(Activity mActivity);

	protected abstract void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

	public abstract void onConfigurationChangedReport(Configuration newConfig);

	public abstract void onSaveInstanceStateReport(Bundle outState);

	public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

	public abstract void onExitResult();

	public abstract void onGetOrderReport(PayParams payParams);

	/**
	 * is_success lets one hook carry both outcomes of a payment, with pay_channel passed as a
	 * string.
	 */
	public abstract void onPayReport(PayParams payParams,String pay_channel,boolean is_success);

	public abstract void onRegisterReport(Activity mActivity, String reg_channel);

	/**
	 * Registration failures arrive apart from onRegisterReport, as a code and message rather than
	 * an Activity and channel.
	 */
	public abstract void onRegisterErrorReport(int code, String message);

	public abstract void submitExtendData(Activity mActivity, UserExtraData data);

	public abstract void setDataObeject(Object obeject);

	public abstract void setData(Map<String, Object> map);

	public abstract void onReportInterval(String action, Object... extension);

	public abstract void onReportRightNow(String action, Object... extension);
	
	public abstract void retSetUrl();
	

}
