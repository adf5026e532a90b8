/*
 * Stand-in for the popup host's API (api.popup-host.example/sdk_popup/...): the popup times, and each uid's
 * passed stages counted from the popup reports (red_popup, invi..invi5, recharge) it has received.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PopupRoutes {
	private static final String HOST = "api.popup-host.example/sdk_popup/";
	/** uid -> stages passed (reports received). */
	private static final Map<String, Integer> stages = new ConcurrentHashMap<String, Integer>();

	static void register(Map<String, StandInServer.Route> r) {
		// times in milliseconds after the popups start (the first at 20 s, then 10 s apart), not listed in
		// time order: red packet, five invites (ids 2..6), recharge
		r.put(HOST + "popup_time", p -> "{\"code\":0,\"data\":["
				+ "{\"id\":3,\"type\":3,\"time\":40000},{\"id\":1,\"type\":1,\"time\":20000},"
				+ "{\"id\":2,\"type\":3,\"time\":30000},{\"id\":4,\"type\":3,\"time\":50000},"
				+ "{\"id\":5,\"type\":3,\"time\":60000},{\"id\":6,\"type\":3,\"time\":70000},"
				+ "{\"id\":7,\"type\":2,\"time\":80000}]}");
		r.put(HOST + "checkUserByStage", p -> "{\"code\":0,\"data\":{\"data\":{\"rid\":"
				+ stages.getOrDefault(String.valueOf(p.get("uid")), 0) + "}}}");
		for (String report : new String[]{"red_popup", "invi", "invi2", "invi3", "invi4", "invi5", "recharge"}) {
			r.put(HOST + report, p -> {
				String uid = p.get("uid");
				if (uid == null || StandInServer.byUid(uid) == null) {
					return "{\"code\":1,\"msg\":\"用户不存在\"}";
				}
				stages.merge(uid, 1, Integer::sum);
				return "{\"code\":0,\"msg\":\"ok\"}";
			});
		}
	}
}
