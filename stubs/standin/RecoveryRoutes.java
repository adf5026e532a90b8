/*
 * Stand-in for the platform's password and account recovery (ucenter forget_code, reset_pass, find_account):
 * SMS codes per phone, and the accounts bound to a phone in StandInServer.accounts.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecoveryRoutes {

	static void register(Map<String, StandInServer.Route> r) {
		r.put("api.gameplatform.example/ucenter/forget_code", p -> {
			StandInServer.sendCode(p.get("phone"));
			return answer(0, "验证码已发送", null);
		});
		r.put("api.gameplatform.example/ucenter/reset_pass", p -> {
			List<String> names = bound(p);
			if (names == null) {
				return answer(1, "验证码错误", null);
			}
			if (names.isEmpty()) {
				return answer(1, "该手机号未绑定账号", null);
			}
			for (String name : names) {
				StandInServer.account(name).password = p.get("password");
			}
			return answer(0, "账号 " + String.join("、", names) + " 的密码已重置", null);
		});
		r.put("api.gameplatform.example/ucenter/find_account", p -> {
			List<String> names = bound(p);
			if (names == null) {
				return answer(1, "验证码错误", null);
			}
			if (names.isEmpty()) {
				return answer(1, "该手机号未绑定账号", null);
			}
			return answer(0, "找回账号成功", names);
		});
	}

	/** Names of the accounts bound to the request's phone; null when its code is wrong. */
	private static List<String> bound(Map<String, String> p) {
		String phone = p.get("phone");
		if (!StandInServer.checkCode(phone, p.get("code"))) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (StandInServer.Account a : StandInServer.accounts.values()) {
			if (a.phone.equals(phone)) {
				names.add(a.name);
			}
		}
		return names;
	}

	private static String answer(int status, String msg, List<String> accounts) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("msg", msg);
		if (accounts != null) {
			m.put("accounts", accounts);
		}
		return new Gson().toJson(m);
	}
}
