package com.belvotia.webview.entity;

/** What the page hears about an install (onAndroidCallJs cmd_install). */
public class ToJsInstallInfoBean {
	public String apkName;
	public String installStatus;
}
