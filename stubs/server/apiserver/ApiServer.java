package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP API server (Contants.SERVER_ADDRESS = http://HOST:8080/dingding).
 * The frame: a routing table, JSON in (POST body or multipart form fields) and the reply that
 * dao.JsonResult reads ({code, message, data}), uploads kept under DATA/files and served back by GET
 * (so are the pages in WWW, e.g. guide.html and agreement.html).
 * Every class of this package named *Area has a static register() that adds its routes.
 * System properties: apiserver.port (8080), apiserver.host (127.0.0.1, the address the app is
 * told for files and IM), apiserver.data (target/stubs) and apiserver.www (stubs/server/www), both
 * relative to the working directory.
 */
public class ApiServer {
	public static final Gson GSON = new Gson();
	public static final int OK = 1001, ERROR = 1002, NOT_LOGGED_IN = 1003, EXPIRED = 1004;
	public static final String HOST = System.getProperty("apiserver.host", "127.0.0.1");
	public static final int PORT = Integer.getInteger("apiserver.port", 8080);
	public static final File DATA = new File(System.getProperty("apiserver.data", "target/stubs"));
	public static final File WWW = new File(System.getProperty("apiserver.www", "stubs/server/www"));

	/** One endpoint: returns null (a plain success), a String (the success message) or the data. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** Thrown by a handler: the reply gets this code and message (ERROR unless told otherwise). */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(String message) {
			this(ERROR, message);
		}

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A request: its JSON body (or form fields), uploaded files and the logged-in user. */
	public static class Req {
		public JsonObject json = new JsonObject();
		public Map<String, Upload> files = new HashMap<String, Upload>();
		public Store.User user;

		public String str(String key) {
			JsonElement e = json.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** The value of key, or a Fail naming the missing key. */
		public String need(String key) {
			String s = str(key);
			if (s == null || s.isEmpty())
				throw new Fail("缺少参数 " + key);
			return s;
		}

		public long num(String key, long def) {
			String s = str(key);
			try {
				return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public static class Upload {
		public String name;
		public byte[] bytes;
	}

	private static class Route {
		boolean login;
		Handler handler;
	}

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
	private static final AtomicLong FILE_SEQ = new AtomicLong(System.currentTimeMillis());

	/** Adds an endpoint; path is below /dingding (e.g. "/user/login"); login: needs a live access_token. */
	public static void route(String path, boolean login, Handler handler) {
		Route r = new Route();
		r.login = login;
		r.handler = handler;
		ROUTES.put(path, r);
	}

	/** The address the app puts before every stored file path (AppConfigServer.fileserver). */
	public static String fileServer() {
		return "http://" + HOST + ":" + PORT + "/dingding/";
	}

	/** Keeps bytes under DATA/files/dir and returns the path the app appends to fileServer(). */
	public static String saveFile(String dir, String name, byte[] bytes) throws IOException {
		String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		String path = "files/" + dir + "/" + FILE_SEQ.incrementAndGet() + ext;
		File f = new File(DATA, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return path;
	}

	public static HttpServer start() throws Exception {
		for (String area : new File(ApiServer.class.getResource("ApiServer.class").toURI()).getParentFile().list())
			if (area.matches("\\w+Area\\.class"))
				Class.forName("apiserver." + area.replace(".class", "")).getMethod("register").invoke(null);
		Im.start();
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/dingding", ApiServer::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("API server on " + fileServer() + ", " + ROUTES.size() + " routes, data in " + DATA.getAbsolutePath());
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/dingding".length()).replaceAll("/+", "/");
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			File file = new File(path.startsWith("/files/") ? DATA : WWW, path);
			if (ex.getRequestMethod().equals("GET") && file.isFile()) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
				return;
			}
			Route route = ROUTES.get(path);
			if (route == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
			else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("%7B"))
					text = URLDecoder.decode(text, "UTF-8");
				if (!text.isEmpty())
					req.json = JsonParser.parseString(text).getAsJsonObject();
			}
			String token = ex.getRequestHeaders().getFirst("access_token");
			req.user = route.login ? Store.session(token) : token == null ? null : Store.TOKENS.get(token);
			System.out.println("> " + path + " " + req.json + (req.files.isEmpty() ? "" : " files " + req.files.keySet()));
			Object result = route.handler.handle(req);
			JsonObject reply = new JsonObject();
			reply.addProperty("code", OK);
			reply.addProperty("message", result instanceof String ? (String) result : "操作成功");
			if (result != null && !(result instanceof String))
				reply.add("data", GSON.toJsonTree(result));
			json(ex, reply);
		} catch (Fail f) {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", f.code);
			reply.addProperty("message", f.getMessage());
			json(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject reply = new JsonObject();
			reply.addProperty("code", ERROR);
			reply.addProperty("message", "服务器错误: " + e);
			json(ex, reply);
		}
	}

	private static void json(HttpExchange ex, JsonObject reply) throws IOException {
		System.out.println("< " + reply);
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static final Pattern NAME = Pattern.compile("[ ;]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data: file parts go to req.files, the other fields to req.json. */
	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = NAME.matcher(head), file = FILE.matcher(head);
			if (name.find()) {
				if (file.find()) {
					Upload u = new Upload();
					u.name = file.group(1);
					u.bytes = content;
					req.files.put(name.group(1), u);
				} else
					req.json.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
