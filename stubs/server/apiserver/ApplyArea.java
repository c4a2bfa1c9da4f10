package apiserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Applications and orders: /user/apply_auth_personal and /user/apply_auth_company (kept for
 * review; the profile's authstatus becomes 1, applied), /ad/apply (kept), /order/create (an
 * order is made and stays unpaid: there is no payment behind this stand-in).
 */
public class ApplyArea {
	/** Every application as sent, with "kind" and "userid" added. */
	public static final List<JsonObject> APPLICATIONS = new CopyOnWriteArrayList<JsonObject>();
	private static final AtomicLong ORDER_ID = new AtomicLong(100000);

	public static void register() {
		ApiServer.route("/user/apply_auth_personal", true, r -> {
			keep("personal", r).user.profile.addProperty("authstatus", 1);
			return "申请已提交";
		});
		ApiServer.route("/user/apply_auth_company", true, r -> {
			keep("company", r).user.profile.addProperty("authstatus", 1);
			return "申请已提交";
		});
		ApiServer.route("/ad/apply", true, r -> {
			keep("ad", r);
			return "广告申请已提交";
		});
		ApiServer.route("/order/create", true, r -> {
			JsonObject order = new JsonObject();
			order.addProperty("orderid", String.valueOf(ORDER_ID.incrementAndGet()));
			order.addProperty("level", r.num("level", 0));
			order.addProperty("paychannel", r.str("paychannel"));
			order.addProperty("status", "unpaid");
			return order;
		});
	}

	private static ApiServer.Req keep(String kind, ApiServer.Req r) {
		JsonObject a = r.json.deepCopy();
		a.addProperty("kind", kind);
		a.addProperty("userid", r.user.id);
		APPLICATIONS.add(a);
		return r;
	}
}
