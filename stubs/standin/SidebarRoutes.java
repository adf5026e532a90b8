/*
 * Stand-in for the platform's WeChat-code login and its APK downloads (the sidebar's part of the stand-in server).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

final class SidebarRoutes {

	static void register(Map<String, StandInServer.Route> r) {
		// A WeChat code stands for one WeChat user: its account is "wx_" + a name derived from the code.
		r.put("api.gameplatform.example/login/wx_login", p -> {
			String code = p.get("code");
			if (code == null || code.isEmpty()) {
				return "{\"status\":1,\"msg\":\"微信授权码无效\"}";
			}
			String name = "wx_" + Integer.toHexString(code.hashCode());
			StandInServer.Account a;
			synchronized (StandInServer.class) {
				a = StandInServer.account(name);
				if (a == null) {
					a = StandInServer.create(name, UUID.randomUUID().toString().substring(0, 8));
				}
			}
			return "{\"status\":0,\"msg\":\"登录成功\",\"data\":{\"uid\":\"" + a.uid + "\",\"user_name\":\"" + a.name
					+ "\",\"session_id\":\"s-" + UUID.randomUUID() + "\",\"phone\":\"" + a.phone + "\"}}";
		});
		r.put(StandInServer.LOCAL + "/download/game.apk", p -> ("APK game.apk from " + StandInServer.base).getBytes(StandardCharsets.UTF_8));
	}
}
