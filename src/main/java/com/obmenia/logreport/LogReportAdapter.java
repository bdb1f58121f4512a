/*
 * Gives empty bodies to most LogReportBuild hooks, so a reporter overrides only the events it
 * needs. Seven stay abstract and a subclass must still write them: onLoginReport, onResumeReport,
 * initLogReport, onGetOrderReport, onPayReport, onRegisterReport and onRegisterErrorReport.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;

import java.util.Map;

public  abstract class LogReportAdapter extends LogReportBuild{
	
	@Override
	public void onPauseReport(Activity mActivity) {
		
	}
	
	@Override
	public void onCreateReport(Context context) {

	}
	
	@Override
	public  void onLogoutReport(){
		
	}

	@Override
	public void onRetainReport(Context context) {
		
	}

	@Override
	public void onEventReport(Object object) {
		
		
	}

	@Override
	protected void onNewIntentReport(Intent intent) {
		
		
	}

	@Override
	protected void onStopReport(Activity mActivity) {
		
		
	}

	@Override
	protected void onDestroyReport(Activity mActivity) {
		
		
	}

	@Override
	protected void onRestartReport(Activity mActivity) {
		
		
	}

	/**
	 * Widened from protected to public here, so code outside the package can call it through this
	 * type.
	 */
	@Override
	public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults){
		
	}
	
	@Override
	public void onConfigurationChangedReport(Configuration newConfig) {

	}

	@Override
	public void onSaveInstanceStateReport(Bundle outState) {

	}

	@Override
	public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onExitResult() {
	}

	@Override
	public void submitExtendData(Activity mActivity, UserExtraData data) {

	}

	/**
	 * Not declared in LogReportBuild, so it can be reached only through a LogReportAdapter
	 * reference, and it does nothing unless overridden.
	 */
	public void onPayEmulatedReport(PayParams payParams,String pay_channel,boolean is_success){
		
	}

	@Override
	public void setDataObeject(Object obeject) {

	}

	/**
	 * The default discards the map, so settings passed here are lost unless a subclass overrides
	 * it.
	 */
	@Override
	public void setData(Map<String, Object> map){

	}

	@Override
	public void onReportInterval(String action, Object... extension) {

	}

	@Override
	public void onReportRightNow(String action, Object... extension) {

	}
	
	@Override
	public void retSetUrl() {
		
	}
}
