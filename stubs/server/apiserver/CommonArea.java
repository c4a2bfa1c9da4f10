package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * /common/*: SMS codes, version check, app config, regions, image uploads.
 * The latest version is DATA/latest-version.json when that file exists:
 * {"versioncode": int, "force_update": int (2 if absent), "verName", "updateContent", "url"}.
 * Regions are stubs/server/regions.json (apiserver.regions): {"timestamp", "list": [{regioncode, regionname}]}.
 */
public class CommonArea {
	private static final File REGIONS = new File(System.getProperty("apiserver.regions", "stubs/server/regions.json"));

	public static void register() {
		ApiServer.route("/common/send_verification", false, r -> {
			Store.sendCode(r.need("mobile"));
			return "验证码已发送";
		});
		ApiServer.route("/common/check_verification", false, r -> {
			if (!Store.check(r.need("mobile"), r.need("verifycode")))
				throw new ApiServer.Fail("验证码错误");
			return "验证成功";
		});
		ApiServer.route("/common/checkupdate", false, r -> {
			File f = new File(ApiServer.DATA, "latest-version.json");
			if (!f.isFile())
				return "已是最新版本";
			JsonObject latest = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			if (r.num("versioncode", 0) >= latest.get("versioncode").getAsLong())
				return "已是最新版本";
			JsonObject v = latest.deepCopy();
			v.remove("versioncode");
			if (!v.has("force_update"))
				v.addProperty("force_update", 2);
			return v;
		});
		ApiServer.route("/common/app_config", false, r -> {
			JsonObject c = new JsonObject();
			c.addProperty("fileserver", ApiServer.fileServer());
			c.addProperty("xmppserver", Im.IM_HOST);
			c.addProperty("xmppserversid", Im.DOMAIN);
			c.addProperty("groupchatsid", Im.CONFERENCE);
			return c;
		});
		// type 1: every region held; type 2: those directly below regioncode (province -> cities -> counties)
		ApiServer.route("/common/data/regions", false, r -> {
			JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(REGIONS.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			String parent = r.str("regioncode");
			if ("2".equals(r.str("type")) && parent != null && parent.length() == 6) {
				String prefix = parent.endsWith("0000") ? parent.substring(0, 2) : parent.substring(0, 4);
				JsonArray below = new JsonArray();
				for (JsonElement e : all.getAsJsonArray("list")) {
					String code = e.getAsJsonObject().get("regioncode").getAsString();
					if (code.startsWith(prefix) && !code.equals(parent) && (prefix.length() == 4 || code.endsWith("00")))
						below.add(e);
				}
				all.add("list", below);
			}
			return all;
		});
		for (int i = 1; i <= 5; i++) {
			final String dir = String.valueOf(i);
			ApiServer.route("/common/upload_img/" + i, true, r -> {
				ApiServer.Upload u = r.files.get("file");
				if (u == null)
					throw new ApiServer.Fail("没有上传文件");
				JsonObject url = new JsonObject();
				url.addProperty("url", ApiServer.saveFile(dir, u.name, u.bytes));
				return url;
			});
		}
	}
}
