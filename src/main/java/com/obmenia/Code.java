/*
 * Holds the integer result codes that SDK calls report, grouped by init, login, logout, pay, exit
 * and permission, and the key names for the int-valued and string-valued settings. Every int value
 * is distinct across all groups, so one code alone tells which operation ended and how. Each key
 * string equals its own constant name.
 */
package com.obmenia;

public class Code {

	/**********************************************************
	 * 
	 * 初始化code
	 * 
	 **********************************************************/
	public static final int CODE_NO_NETWORK = 0;
	/**
	 * Codes are not numbered in order by group. The taken values are 0-2, 4-6, 8-11, 33-37 and
	 * 10000, so a new code has to avoid all of them to stay unique.
	 */
	public static final int CODE_INIT_SUCCESS = 1;
	public static final int CODE_INIT_FAIL = 2;
	// code为10000，json解析异常
	public static final int CODE_JSON_ANALYSIS_ERROR = 10000;

	/**********************************************************
	 * 
	 * 登录code
	 * 
	 **********************************************************/
	public static final int CODE_LOGIN_SUCCESS = 4;
	public static final int CODE_LOGIN_FAIL = 5;
	/**
	 * Cancel, 6, is kept apart from fail, 5, so a listener can tell a user backing out from a
	 * rejected login.
	 */
	public static final int CODE_LOGIN_CANCEL = 6;

	/**********************************************************
	 * 
	 * 登出code
	 * 
	 **********************************************************/
	public static final int CODE_LOGOUT_SUCCESS = 8;
	// 此特殊code要结合 CODE_LOGOUT_SUCCESS 判断登出的具体状态
	public static final int CODE_LOGOUT_SUCCESS_FOR_SPECIL_CODE = 37;
	/**
	 * Fail is 9, next to success 8, while the special logout code 37 sits with the pay-cancel and
	 * exit values at the top of the range.
	 */
	public static final int CODE_LOGOUT_FAIL = 9;

	/**********************************************************
	 * 
	 * 支付code
	 * 
	 **********************************************************/
	public static final int CODE_PAY_SUCCESS = 10;
	public static final int CODE_PAY_FAIL = 11;
	/**
	 * Pay cancel is 33, not 12, so a range test such as 10 to 12 would miss it; compare against
	 * the named constants instead.
	 */
	public static final int CODE_PAY_CANCEL = 33;

	/**********************************************************
	 * 
	 * 退出code
	 * 
	 **********************************************************/
	public static final int CODE_EXIT_SUCCESS = 34;
	public static final int CODE_EXIT_CANCEL = 35;
	/**********************************************************
	 * 
	 * 权限code
	 * 
	 **********************************************************/
	public static final int CODE_PRIVILEGE = 36;

	/**********************************************************
	 * 
	 * custom_int常量
	 * 
	 **********************************************************/
	public static final String BUER_FLOATVIEWSTATE = "BUER_FLOATVIEWSTATE";// buer登录启用浮点View
	public static final String BUER_IS_SPLASH_BG = "BUER_IS_SPLASH_BG";// 是否启用默认的splash背景图片
	public static final String BUER_IS_ASSETS = "BUER_IS_ASSETS";
	public static final String BUER_IS_YYB_GUIDE = "BUER_IS_YYB_GUIDE";
	public static final String BUER_IS_BUER_EXITDIALOG = "BUER_IS_BUER_EXITDIALOG";// 否是显示退出dialog
	public static final String BUER_REQUEST_PERMISSION = "BUER_REQUEST_PERMISSION";// 是否请求相关权限
	public static final String BUER_PROTOCOL_GUIDELINE = "BUER_PROTOCOL_GUIDELINE";
	/**********************************************************
	 * 
	 * custom_string常量
	 * 
	 **********************************************************/
	public static final String BUER_APP_KEY = "BUER_APP_KEY";
	/**
	 * These constants are lookup keys, not the settings themselves: BUER_GDT_SECRETKEY names where
	 * a value is read and holds none.
	 */
	public static final String BUER_GAME_ID = "BUER_GAME_ID";
	public static final String BUER_CHANNELID = "BUER_CHANNELID";
	public static final String BUER_WXAPPID = "BUER_WXAPPID";
	public static final String BUER_QQAPPID = "BUER_QQAPPID";
	public static final String BUER_GDT_APPID = "BUER_GDT_APPID";
	public static final String BUER_GDT_SECRETKEY = "BUER_GDT_SECRETKEY";
	public static final String BUER_GDT_USERACTIONID = "BUER_GDT_USERACTIONID";
	public static final String BUER_JRTT_APPIID = "BUER_JRTT_APPIID";
	/**
	 * The panel width, height and ratio keys are grouped under the string header, so their values
	 * arrive as text and need parsing before use as numbers.
	 */
	public static final String BUER_PANEL_WIDTH_RATIO = "BUER_PANEL_WIDTH_RATIO";
	public static final String BUER_PANEL_HEIGHT_RATIO = "BUER_PANEL_HEIGHT_RATIO";
	public static final String BUER_RATIO = "BUER_RATIO";
}
