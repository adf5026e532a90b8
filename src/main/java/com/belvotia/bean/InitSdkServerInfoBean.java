package com.belvotia.bean;

/**
 * The platform's init answer, cached as "key_init_server_info_json".
 */
public class InitSdkServerInfoBean {
	private Bl bl;

	public Bl getBl() {
		return bl;
	}

	public static class Bl {
		private String wx_appid;

		public String getWx_appid() {
			return wx_appid;
		}
	}
}
