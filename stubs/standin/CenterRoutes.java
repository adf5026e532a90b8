/*
 * Stand-in for the platform's user center and wallet (the float window's part of the stand-in server): SMS codes,
 * phone binding and change, password change, the platform-coin figures and real-name verification.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class CenterRoutes {
	private static final String HOST = "api.gameplatform.example/";

	static void register(Map<String, StandInServer.Route> r) {
		// "status": 1 means the code was sent (HttpUtil starts the countdown on it).
		StandInServer.Route send = p -> {
			StandInServer.sendCode(p.get("phone"));
			return json("status", 1, "msg", "验证码已发送");
		};
		r.put(HOST + "ucenter/sendsms", send);
		r.put(HOST + "ucenter/sendyzm", send);
		// Bind: the code went to `phone`. Change (old_phone given): the code went to the old, bound phone.
		r.put(HOST + "ucenter/bindmobile", p -> {
			StandInServer.Account a = StandInServer.account(p.get("user"));
			String old = p.get("old_phone");
			if (a == null) {
				return json("status", 1, "msg", "用户不存在");
			}
			if (old != null && !old.equals(a.phone)) {
				return json("status", 1, "msg", "原手机号不正确");
			}
			if (!StandInServer.checkCode(old != null ? old : p.get("phone"), p.get("code"))) {
				return json("status", 1, "msg", "验证码错误");
			}
			a.phone = p.get("phone");
			return json("status", 0, "msg", "绑定成功");
		});
		r.put(HOST + "ucenter/changepass", p -> {
			StandInServer.Account a = StandInServer.account(p.get("user"));
			if (a == null || !a.password.equals(p.get("oldpass"))) {
				return json("status", 1, "msg", "旧密码错误");
			}
			a.password = p.get("newpass");
			return json("status", 0, "msg", "修改密码成功");
		});
		// Nothing is ever paid here, so a known account's wallet is empty.
		r.put(HOST + "wallet/mMoney", p -> StandInServer.byUid(p.get("uid")) == null ? json("status", 0)
				: json("status", 1, "money", "0", "coupon", "0", "usable_coupon", 0, "rebates", new ArrayList<Object>()));
		r.put(HOST + "ucenter/realname", p -> {
			StandInServer.Account a = StandInServer.byUid(p.get("uid"));
			return a == null || a.realName == null ? json("id_card", "boom", "realname", "boom")
					: json("id_card", a.idCard, "realname", a.realName);
		});
		r.put(HOST + "ucenter/setrealname", p -> {
			StandInServer.Account a = StandInServer.byUid(p.get("uid"));
			String name = p.get("realname"), idCard = p.get("id_card");
			if (a == null) {
				return json("status", 1, "msg", "用户不存在");
			}
			if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
				return json("status", 1, "msg", "请输入正确的姓名");
			}
			if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
				return json("status", 1, "msg", "请输入正确的身份证号");
			}
			a.realName = name;
			a.idCard = idCard;
			return json("status", 0, "msg", "实名认证成功");
		});
	}

	private static String json(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return new Gson().toJson(m);
	}
}
