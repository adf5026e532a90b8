/*
 * Stand-in for the platform's billing: the order request and the pay page. Payment answers unpaid: the page
 * never sends the app to payment://success.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PayRoutes {
	/** Order id -> amount. */
	private static final Map<String, Integer> orders = new ConcurrentHashMap<String, Integer>();
	private static final AtomicInteger next = new AtomicInteger(1);

	static void register(Map<String, StandInServer.Route> r) {
		r.put("api.gameplatform.example/pay/order", p -> {
			int amount;
			try {
				amount = Integer.parseInt(p.get("money"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount <= 0) {
				return AccountRoutes.fail(1, "金额错误");
			}
			if (StandInServer.byUid(p.get("uid")) == null) {
				return AccountRoutes.fail(1, "用户不存在");
			}
			String orderid = "o" + next.getAndIncrement();
			orders.put(orderid, amount);
			return new JSONObject().put("status", 0).put("url", StandInServer.base + "/pay/page?orderid=" + orderid)
					.put("orderid", orderid).toString();
		});
		r.put(StandInServer.LOCAL + "/pay/page", p -> {
			Integer amount = orders.get(p.get("orderid"));
			return amount == null ? "<html><body>订单不存在</body></html>"
					: "<html><body>订单 " + p.get("orderid") + "：" + amount + " 元，未支付</body></html>";
		});
	}
}
