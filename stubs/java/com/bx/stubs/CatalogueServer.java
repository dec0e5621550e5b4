// Stand-in of the ringtone app's own server (commands 201-203, 302-309, 400-403 and GET /files/...),
// for tests and tries by hand. Every answer comes from stubs/data/catalogue.json (or the file named by
// the system property stubs.catalogue), held as the live, editable data(). Binds 127.0.0.1 only.
package com.bx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueServer {

	private final HttpServer http;
	private final JSONObject data;
	private final Map<Integer, List<Map<String, String>>> received = new HashMap<>();
	private boolean verbose;

	private CatalogueServer(int port) throws IOException, JSONException {
		String file = System.getProperty("stubs.catalogue", "stubs/data/catalogue.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		JSONObject gen = data.optJSONObject("generate");
		for (int i = 1; gen != null && i <= gen.getInt("count"); i++) {
			JSONObject t = gen.getJSONObject("song"), song = new JSONObject();
			for (Iterator<String> k = t.keys(); k.hasNext();) {
				String key = k.next();
				song.put(key, t.getString(key).replace("%d", String.valueOf(i)));
			}
			data.getJSONArray("msc").put(song);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "catalogue-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts serving on 127.0.0.1:port; port 0 takes any free port. */
	public static CatalogueServer start(int port) throws IOException, JSONException {
		return new CatalogueServer(port);
	}

	/** "http://127.0.0.1:PORT/", the value for Env.HOST_URL. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The live data; edits change the following answers (lock on it while editing). */
	public JSONObject data() {
		return data;
	}

	/** The forms received with this cmdType, oldest first. */
	public List<Map<String, String>> received(int cmdType) {
		synchronized (received) {
			return new ArrayList<>(received.getOrDefault(cmdType, Collections.emptyList()));
		}
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/")) {
				byte[] body;
				synchronized (data) {
					body = names(data, path) ? file(path) : null;
				}
				send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, type(path));
				return;
			}
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(in);
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> form = form(query == null ? in.toString("UTF-8") : query + "&" + in.toString("UTF-8"));
			int cmd = Integer.parseInt(form.getOrDefault("cmdType", "0"));
			synchronized (received) {
				received.computeIfAbsent(cmd, c -> new ArrayList<>()).add(form);
			}
			if (verbose)
				System.out.println(ex.getRequestMethod() + " /" + path + " " + form);
			JSONObject reply;
			synchronized (data) {
				reply = answer(cmd, form);
			}
			String json = reply == null ? "{\"error\":\"unknown cmdType\"}" : reply.toString();
			// Non-ASCII goes out as \\uXXXX, so the reply reads right whatever charset the reader uses.
			StringBuilder sb = new StringBuilder();
			for (char c : json.toCharArray())
				sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			send(ex, reply == null ? 404 : 200, sb.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private JSONObject answer(int cmd, Map<String, String> f) throws JSONException {
		JSONObject r = new JSONObject();
		switch (cmd) {
		case 201: {
			JSONObject v = data.getJSONObject("version");
			int sent;
			try {
				sent = Integer.parseInt(f.getOrDefault("versionCode", "0").trim());
			} catch (NumberFormatException e) {
				sent = 0;
			}
			return r.put("update", v.getInt("code") > sent).put("msg", v.getString("msg"))
					.put("downUrl", abs(v.getString("apk"))).put("versionCode", v.getInt("code"));
		}
		case 202: case 203: case 309:
			return cmd == 309 ? r.put("result", "ok") : r;
		case 400:
			return r.put("result", list(data.getJSONArray("bigClassify"), null, false));
		case 401: {
			JSONObject big = find(data.getJSONArray("bigClassify"), "code", f.get("code"));
			if (big == null)
				return r.put("result", new JSONArray());
			r.put("bigClassify", out(big)).put("result", songs(big.get("songs"), big.getString("id")));
			if ("tj".equals(big.getString("code"))) {
				JSONObject bar = find(data.getJSONArray("bigClassify"), "code", "bar");
				r.put("bar", list(data.getJSONArray("bar"), bar == null ? "" : bar.getString("id"), true));
			}
			return r;
		}
		case 402:
			return r.put("result", list(data.getJSONArray("classify"), null, false));
		case 403: {
			JSONObject c = find(data.getJSONArray("classify"), "id", f.get("classsifyId"));
			if (c == null)
				return r.put("result", new JSONArray());
			return r.put("classify", out(c)).put("result", songs(c.opt("songs"), c.getString("id")));
		}
		case 302: {
			JSONObject m = find(data.getJSONArray("msc"), "id", f.getOrDefault("mscCode", f.get("id")));
			return m == null ? r : r.put("carton", out(m));
		}
		case 303:
			return r.put("result", list(data.getJSONArray("abm"), null, true));
		case 304:
			return r.put("result", list(data.getJSONArray("sig"), null, true));
		case 305: {
			String k = f.getOrDefault("keywords", "");
			JSONArray res = new JSONArray();
			JSONArray all = data.getJSONArray("msc");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("name").contains(k) || m.optString("author").contains(k) || m.optString("singer").contains(k))
					res.put(out(m));
			}
			return r.put("result", res);
		}
		case 306: case 307: {
			boolean abm = cmd == 306;
			String id = f.getOrDefault(abm ? "abmCode" : "sigCode", f.get("id"));
			JSONObject o = find(data.getJSONArray(abm ? "abm" : "sig"), "id", id);
			if (o == null)
				return r.put("result", new JSONArray());
			JSONArray ids = new JSONArray(), all = data.getJSONArray("msc");
			for (int i = 0; i < all.length(); i++)
				if (o.getString("name").equals(all.getJSONObject(i).optString(abm ? "album" : "singer")))
					ids.put(all.getJSONObject(i).getString("id"));
			return r.put(abm ? "album" : "singer", out(o)).put("result", songs(ids, id));
		}
		default:
			return null;
		}
	}

	/** The songs named by ids ("*" for all), each with bigId and order (highest first). */
	private JSONArray songs(Object ids, String bigId) throws JSONException {
		JSONArray all = data.getJSONArray("msc"), res = new JSONArray();
		if ("*".equals(ids))
			ids = null;
		int n = ids == null ? all.length() : ((JSONArray) ids).length();
		for (int i = 0; i < n; i++) {
			JSONObject m = ids == null ? all.getJSONObject(i) : find(all, "id", ((JSONArray) ids).getString(i));
			if (m != null)
				res.put(out(m).put("bigId", bigId).put("order", n - i));
		}
		return res;
	}

	/** Copies of the rows, with order (highest first) if asked and, when bigId is given, bigId. */
	private JSONArray list(JSONArray rows, String bigId, boolean order) throws JSONException {
		JSONArray res = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = out(rows.getJSONObject(i));
			if (order && !o.has("order"))
				o.put("order", rows.length() - i);
			res.put(bigId == null ? o : o.put("bigId", bigId));
		}
		return res;
	}

	/** A copy without the data-only "songs"; testUrl and downUrl made absolute urls of this server. */
	private JSONObject out(JSONObject o) throws JSONException {
		JSONObject c = new JSONObject();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			if (key.equals("testUrl") || key.equals("downUrl"))
				c.put(key, abs(o.getString(key)));
			else if (!key.equals("songs"))
				c.put(key, o.get(key));
		}
		return c;
	}

	private String abs(String path) {
		return path.isEmpty() || path.startsWith("http://") ? path : url() + path;
	}

	private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	/** Whether some string in the data is this path. */
	private static boolean names(Object o, String path) throws JSONException {
		if (o instanceof JSONObject) {
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();)
				if (names(((JSONObject) o).get(k.next()), path))
					return true;
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				if (names(((JSONArray) o).get(i), path))
					return true;
		}
		return path.equals(o);
	}

	/** The bytes of a file, made from its name and the sizes in data "files". */
	private byte[] file(String path) throws IOException, JSONException {
		JSONObject sizes = data.getJSONObject("files");
		int seed = path.hashCode();
		if (path.endsWith(".png"))
			return png(sizes.getInt("picSize"), seed);
		if (path.endsWith(".wav"))
			return wav(sizes.getInt("audioBytes"), 300 + Math.floorMod(seed, 500));
		byte[] b = new byte[sizes.getInt("apkBytes")];
		byte[] text = ("placeholder package for tests: " + path + "\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++)
			b[i] = text[i % text.length];
		return b;
	}

	/** A size x size PNG in one colour taken from seed. */
	private static byte[] png(int size, int seed) throws IOException {
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0;
			for (int x = 0; x < size; x++, p += 3) {
				raw[p] = (byte) (seed >> 16);
				raw[p + 1] = (byte) (seed >> 8);
				raw[p + 2] = (byte) seed;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.write(int32(body.length));
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	/** A WAV file of total bytes: 8 kHz, 8-bit mono, a square tone of hz. */
	private static byte[] wav(int total, int hz) {
		byte[] b = new byte[total];
		int n = total - 44;
		String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
		int[] at = {0, 8, 12, 36};
		for (int t = 0; t < 4; t++)
			System.arraycopy(tags[t].getBytes(StandardCharsets.US_ASCII), 0, b, at[t], 4);
		le(b, 4, total - 8, 4); le(b, 16, 16, 4); le(b, 20, 1, 2); le(b, 22, 1, 2);
		le(b, 24, 8000, 4); le(b, 28, 8000, 4); le(b, 32, 1, 2); le(b, 34, 8, 2); le(b, 40, n, 4);
		for (int i = 0; i < n; i++)
			b[44 + i] = (byte) ((i * hz * 2 / 8000) % 2 == 0 ? 96 : 160);
		return b;
	}

	private static void le(byte[] b, int at, int v, int len) {
		for (int i = 0; i < len; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> f = new HashMap<>();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return f;
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head)
				out.write(body);
		}
	}

	/** Serves on port args[0] (default 18085) until killed. */
	public static void main(String[] args) throws Exception {
		CatalogueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18085);
		s.verbose = true;
		System.out.println("catalogue server at " + s.url());
		Thread.currentThread().join();
	}
}
