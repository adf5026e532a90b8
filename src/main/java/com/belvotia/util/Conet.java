/*
 * Static state shared across the SDK: the current login's ids, session and amount, flags set by
 * Operate, and platform endpoint URLs. Operate.init fills gid and qid from manifest meta-data, and
 * payMoney sets money.
 */
package com.belvotia.util;

import com.belvotia.bean.UserAccount;

/**
 * SDK-wide state of the logged-in account and the platform addresses.
 */
public class Conet {
	public static String uid = "";
	public static String gid = "";
	public static String qid = "";
	public static String userName = "";
	public static String phone = "";
	public static String session_id = "";
	/**
	 * Amount from the latest Operate.payMoney call.
	 */
	public static int money;
	public static String oaid = "";
	/**
	 * Set only through Operate.setDebug.
	 */
	public static boolean isDebug;
	public static int isFirstIndex;
	/**
	 * Set by Operate.init from whether a fixed package is installed.
	 */
	public static boolean isInstalledGameBox;
	public static UserAccount user;
	public static String realName_ = "";
	public static String idCard_ = "";
	public static String quite_boxid = "1";

	public static String IsIdentityAuthenticationt = "https://api.gameplatform.example/ucenter/identity";
	public static String getrealnameSure = "https://api.gameplatform.example/ucenter/realname";
	public static String login_bindphone = "https://api.gameplatform.example/login/bindphone_code";
	public static String login_bindphone_sure = "https://api.gameplatform.example/login/bindphone";
	public static String login_userxieyi = "https://api.gameplatform.example/agreement/user";
	public static String getGameDownUrl = "https://api.gameplatform.example/download/game";
	public static String getAppDownUrl = "https://api.gameplatform.example/download/box";
}
