/*
 * Stand-in for the platform's SDK init, sign-in, bind-phone, role/login report and identity-query services.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

final class AccountRoutes {
	private static final String HOST = "api.gameplatform.example/";

	static void register(Map<String, StandInServer.Route> r) {
		r.put(HOST + "sdk/init", p -> isEmpty(p.get("gid"))
				? fail(1, "缺少游戏ID")
				: new JSONObject().put("status", 0).put("bl", new JSONObject().put("wx_appid", "")).toString());
		r.put(HOST + "login/login", p -> {
			String name = p.get("user"), pass = p.get("pass");
			if (isEmpty(name) || isEmpty(pass)) {
				return fail(1, "账号或密码不能为空");
			}
			StandInServer.Account a = StandInServer.account(name);
			if (a == null) {
				a = StandInServer.create(name, pass);
			} else if (!a.password.equals(pass)) {
				return fail(1, "密码错误");
			}
			JSONObject data = new JSONObject().put("uid", a.uid).put("user_name", a.name)
					.put("session_id", "s-" + UUID.randomUUID()).put("phone", a.phone);
			return new JSONObject().put("status", 0).put("msg", "登录成功").put("data", data).toString();
		});
		r.put(HOST + "login/bindphone_code", p -> {
			StandInServer.sendCode(p.get("phone"));
			return new JSONObject().put("status", "0").put("msg", "验证码已发送").toString();
		});
		// BindPhoneDialog reads status "1" as bound, "0" with msg as refused.
		r.put(HOST + "login/bindphone", p -> {
			StandInServer.Account a = StandInServer.account(p.get("user"));
			if (a == null) {
				return new JSONObject().put("status", "0").put("msg", "账号不存在").toString();
			}
			if (!StandInServer.checkCode(p.get("phone"), p.get("code"))) {
				return new JSONObject().put("status", "0").put("msg", "验证码错误").toString();
			}
			a.phone = p.get("phone");
			return new JSONObject().put("status", "1").put("msg", "绑定成功").toString();
		});
		r.put(HOST + "sdk/role", p -> report("role", p));
		r.put(HOST + "sdk/login_report", p -> report("login", p));
		r.put(HOST + "ucenter/identity", p -> {
			StandInServer.Account a = StandInServer.byUid(p.get("user_id"));
			if (a == null) {
				return fail(1, "用户不存在");
			}
			JSONObject result = new JSONObject().put("authenticate", a.realName != null ? 1 : 0)
					.put("mobile", isEmpty(a.phone) ? 0 : 1);
			return new JSONObject().put("code", 0).put("msg", "").put("result", result).toString();
		});
	}

	private static String report(String what, Map<String, String> p) throws Exception {
		if (StandInServer.byUid(p.get("uid")) == null) {
			return fail(1, "用户不存在");
		}
		System.out.println("stand-in server: " + what + " report " + new JSONObject(p));
		return new JSONObject().put("status", 0).put("msg", "").toString();
	}

	static String fail(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg).toString();
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
