/*
 * Stand-in for the platform's exit-dialog services: the game list (sdk/api g=rl), the games' links (which
 * redirect to a game page carrying gid and qid), their icon, and the game and box download addresses.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class QuitRoutes {
	/** game_id, name, discount; game_id "0" is the box app "赚钱游戏". */
	private static final String[][] GAMES = {{"101", "星河远征", "5折"}, {"102", "山海奇谈", "3.8折"}, {"0", "赚钱游戏", ""}};
	/** The channel the exit dialog's links count for. */
	private static final String QID = "2";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static void register(Map<String, StandInServer.Route> r) {
		r.put("api.gameplatform.example/sdk/api", p -> {
			if (!"rl".equals(p.get("g"))) {
				return null;
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] g : GAMES) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("name", g[1]);
				item.put("url", StandInServer.base + "/quit/go?gid=" + g[0]);
				item.put("icon", StandInServer.base + "/quit/icon.png");
				item.put("discount", g[2]);
				item.put("game_id", g[0]);
				list.add(item);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("result", 0);
			m.put("list", list);
			return GSON.toJson(m);
		});
		r.put(StandInServer.LOCAL + "/quit/go", p -> name(p.get("gid")) == null ? null
				: "redirect:" + StandInServer.base + "/quit/game?gid=" + p.get("gid") + "&qid=" + QID);
		r.put(StandInServer.LOCAL + "/quit/game", p -> name(p.get("gid")) == null ? null
				: "<html><body>" + name(p.get("gid")) + "</body></html>");
		r.put(StandInServer.LOCAL + "/quit/icon.png", p -> {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 48 * 48; i++) {
				image.setRGB(i % 48, i / 48, 0x3399ff);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
		r.put("api.gameplatform.example/download/game", p -> name(p.get("gid")) == null
				? "{\"status\":1,\"msg\":\"游戏不存在\"}"
				: download(StandInServer.base + "/download/game.apk?gid=" + p.get("gid")));
		r.put("api.gameplatform.example/download/box", p ->
				download(StandInServer.base + "/download/game.apk?boxid=" + p.get("boxid")));
	}

	private static String name(String gid) {
		for (String[] g : GAMES) {
			if (g[0].equals(gid)) {
				return g[1];
			}
		}
		return null;
	}

	/** {"status":0,"data":"{\"download_url\":\"...\"}"}: data is a string holding JSON. */
	private static String download(String url) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 0);
		m.put("data", GSON.toJson(Collections.singletonMap("download_url", url)));
		return GSON.toJson(m);
	}
}
