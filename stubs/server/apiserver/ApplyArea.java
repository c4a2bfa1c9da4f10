package apiserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Applications and orders: /user/apply_auth_personal and /user/apply_auth_company (one with
 * every field the app sends and its images stored here passes review at once: the profile's
 * authstatus becomes 2 and the 1001 notice "auth" {content} tells the user), /ad/apply (taken when
 * name, text and phone are there), /order/create (an order is made and stays unpaid: there is no
 * payment behind this stand-in). The sample pictures the apply screens show are WWW/card and WWW/company.
 */
public class ApplyArea {
	private static final AtomicLong ORDER_ID = new AtomicLong(100000);

	public static void register() {
		ApiServer.route("/user/apply_auth_personal", true, r -> auth(take(r, "name", "company", "job", "mobile", "idcard"), "个人"));
		ApiServer.route("/user/apply_auth_company", true,
				r -> auth(take(r, "company", "address", "linkman", "mobile", "idcard", "license"), "企业"));
		ApiServer.route("/ad/apply", true, r -> {
			take(r, "name", "adword", "mobile");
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

	/** Takes the application when the fields are there (and the images, for idcard and license). */
	private static ApiServer.Req take(ApiServer.Req r, String... fields) {
		for (String f : fields) {
			String v = r.need(f);
			if ((f.equals("idcard") || f.equals("license")) && !new File(ApiServer.DATA, v).isFile())
				throw new ApiServer.Fail("图片不存在: " + f);
		}
		return r;
	}

	private static String auth(ApiServer.Req r, String kind) throws Exception {
		r.user.profile.addProperty("authstatus", 2);
		JsonObject body = new JsonObject();
		body.addProperty("content", "您的" + kind + "身份认证已通过审核");
		Im.notice(r.user.id, "auth", body);
		return "申请已提交";
	}
}
