// Stand-in of the operators' WAP portals (billing services) for tests and tries: China Mobile's
// m.10086.cn (WML) and China Telecom's 3g.118100.cn (HTML), the pages CMRingSton and CTRingSton
// read. It is an HTTP proxy on 127.0.0.1: point http.proxyHost/http.proxyPort at it and requests
// for those two hosts come here; nothing leaves the machine. It carries the songs of
// stubs/data/catalogue.json (or the file named by the system property stubs.catalogue), each listed
// with the catalogue's author, the singer the app searches by. Book, give and paid download answer
// "unpaid" (no 成功) unless setPaid(true).
package com.bx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

	static final String CM = "m.10086.cn", CT = "3g.118100.cn";
	private static final String WML = "text/vnd.wap.wml; charset=utf-8", HTML = "text/html; charset=utf-8";
	private static final int PAGE = 10;

	private final HttpServer http;
	/** song id -> {name, singer, the catalogue's book link}, in catalogue order */
	private final Map<String, String[]> songs = new LinkedHashMap<>();
	private volatile boolean paid;

	private PortalServer(int port) throws IOException, JSONException {
		String file = System.getProperty("stubs.catalogue", "stubs/data/catalogue.json");
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		JSONArray msc = data.getJSONArray("msc");
		for (int i = 0; i < msc.length(); i++) {
			JSONObject m = msc.getJSONObject(i);
			songs.put(m.getString("id"), new String[] { m.getString("name"), m.getString("author"), m.getString("bookUrl") });
		}
		JSONObject gen = data.optJSONObject("generate");
		for (int i = 1; gen != null && i <= gen.getInt("count"); i++) {
			JSONObject t = gen.getJSONObject("song");
			String n = String.valueOf(i);
			songs.put(t.getString("id").replace("%d", n),
					new String[] { t.getString("name").replace("%d", n), t.getString("author").replace("%d", n), t.getString("bookUrl") });
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts serving on 127.0.0.1:port; port 0 takes any free port. */
	public static PortalServer start(int port) throws IOException, JSONException {
		return new PortalServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Drops the song of this name from both portals, so they lack it. */
	public synchronized void remove(String name) {
		songs.values().removeIf(s -> s[0].equals(name));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			Map<String, String> q = CatalogueServer.form(uri.getRawQuery());
			q.putAll(CatalogueServer.form(body.toString("UTF-8")));
			String path = uri.getPath();
			if (host.equals(CM)) {
				cm(ex, path, q);
			} else if (host.equals(CT)) {
				ct(ex, path, q);
			} else {
				send(ex, 404, "no such portal: " + host, "text/plain; charset=utf-8");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, e.toString(), "text/plain; charset=utf-8");
		}
	}

	// China Mobile: WML cards; links are paths on m.10086.cn
	private synchronized void cm(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String[] song = songs.get(q.getOrDefault("id", ""));
		String p;
		if (path.equals("/ring/search")) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String[]> e : found(q.getOrDefault("keyword", ""))) {
				sb.append("<a href=\"/ring/song?id=").append(e.getKey()).append("\">").append(esc(e.getValue()[0]))
						.append("</a>-").append(esc(e.getValue()[1])).append("<br/>\n");
			}
			p = sb.length() == 0 ? "没有找到相关歌曲" : sb.toString();
		} else if (path.equals("/ring/song") && song != null) {
			String id = q.get("id");
			p = esc(song[0]) + "<br/>\n<a href=\"/ring/order?id=" + id + "\">订制彩铃</a><br/>\n<a href=\"/ring/present?id="
					+ id + "\">赠送</a><br/>\n<a href=\"/ring/mp3/" + id + ".mp3\">MP3按次下载</a>";
		} else if (path.equals("/ring/order") && song != null) {
			p = paid ? "您已成功订购彩铃《" + esc(song[0]) + "》。" : "您的话费余额不足，彩铃《" + esc(song[0]) + "》订购未完成。";
		} else if (path.equals("/ring/present") && song != null) {
			p = "好友号码:<input name=\"friend\" format=\"*N\"/><br/>\n留言:<input name=\"words\"/><br/>\n"
					+ "<anchor>赠送<go href=\"present.do\" method=\"get\"><postfield name=\"id\" value=\"" + q.get("id")
					+ "\"/><postfield name=\"friend\" value=\"$(friend)\"/><postfield name=\"name\" value=\"\"/>"
					+ "<postfield name=\"words\" value=\"$(words)\"/></go></anchor>";
		} else if (path.equals("/ring/present.do") && song != null) {
			String to = esc(q.getOrDefault("friend", ""));
			p = (paid ? "已成功将彩铃《" + esc(q.getOrDefault("name", "")) + "》赠送给" + to + "。"
					: "您的话费余额不足，彩铃《" + esc(q.getOrDefault("name", "")) + "》未能赠送给" + to + "。")
					+ "<br/>\n<a href=\"/ring/\">返回</a>";
		} else if (path.startsWith("/ring/mp3/") && songs.containsKey(path.substring(10).replace(".mp3", ""))) {
			if (paid) {
				send(ex, 200, audio(path), "audio/mpeg");
				return;
			}
			send(ex, 402, card("您的话费余额不足，下载未完成。"), WML);
			return;
		} else {
			// any other page, such as a song's book link of the catalogue: the portal's front card
			p = "歌名:<input name=\"keyword\"/><br/>\n<anchor>搜歌<go href=\"/ring/search?type=song\"/></anchor>";
		}
		send(ex, 200, card(p), WML);
	}

	private static byte[] card(String p) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
				+ "<wml><card id=\"c\" title=\"彩铃\"><p>\n" + p + "\n</p></card></wml>\n").getBytes(StandardCharsets.UTF_8);
	}

	// China Telecom: HTML pages; links are absolute
	private synchronized void ct(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String base = "http://" + CT;
		String id = q.getOrDefault("id", "");
		String[] song = songs.get(id);
		String body;
		if (path.equals("/search.html")) {
			List<Map.Entry<String, String[]>> all = found(q.getOrDefault("keyword", ""));
			int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
			int page = Math.min(pages, Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))));
			StringBuilder sb = new StringBuilder("<div class=\"scroll_item\">\n<div id=\"scroll_item_div1\">\n");
			for (Map.Entry<String, String[]> e : all.subList((page - 1) * PAGE, Math.min(all.size(), page * PAGE))) {
				sb.append("<p><a href=\"").append(base).append("/song.html?id=").append(e.getKey()).append("\">")
						.append(esc(e.getValue()[0])).append("</a> <a href=\"").append(base).append("/singer.html?id=")
						.append(e.getKey()).append("\">").append(esc(e.getValue()[1])).append("</a></p>\n");
			}
			// a single page comes without the pager
			sb.append("</div>\n");
			body = (pages == 1 ? sb : sb.append("<div class=\"page_num\">").append(page).append('/').append(pages)
					.append("</div>\n")).append("</div>").toString();
		} else if (path.equals("/song.html") && song != null) {
			// a song without a book link is listed, but offers nothing to order
			body = "<div class=\"item_title\">" + esc(song[0]) + " - " + esc(song[1]) + "</div>\n" + (song[2].isEmpty() ? "" : ""
					+ "<div class=\"item_content clear_padding\">\n<a href=\"" + base + "/order.html?id=" + id + "\">订购</a>\n"
					+ "<a href=\"" + base + "/gift.html?id=" + id + "\">赠送</a>\n<a href=\"" + base + "/down/" + id
					+ ".mp3\">下载</a>\n<a href=\"" + base + "/listen/" + id + ".mp3\">试听</a>\n</div>");
		} else if (path.equals("/order.html") && song != null) {
			body = "<p>七彩铃音《" + esc(song[0]) + "》，2元/首</p>\n<a href=\"" + base + "/order_confirm.html?id=" + id
					+ "\">确认订购</a> <a href=\"" + base + "/song.html?id=" + id + "\">返回</a>";
		} else if (path.equals("/order_confirm.html") && song != null) {
			body = answer(paid ? "您已成功订购七彩铃音《" + esc(song[0]) + "》" : "您的账户余额不足，七彩铃音《" + esc(song[0]) + "》订购未完成");
		} else if (path.equals("/gift.html") && song != null) {
			body = "<form id=\"post_crbtgift\" action=\"" + base + "/gift_submit.html\" method=\"post\">\n"
					+ "<input type=\"hidden\" name=\"contentId\" value=\"" + id + "\"/>\n"
					+ "好友号码:<input type=\"text\" name=\"toMdn[]\" value=\"\"/>\n"
					+ "<input type=\"submit\" name=\"submit\" value=\"赠送\"/>\n</form>";
		} else if (path.equals("/gift_submit.html") && songs.containsKey(q.getOrDefault("contentId", ""))) {
			String name = esc(songs.get(q.get("contentId"))[0]), to = esc(q.getOrDefault("toMdn[]", ""));
			body = answer(paid ? "已成功将七彩铃音《" + name + "》赠送给" + to : "您的账户余额不足，七彩铃音《" + name + "》未能赠送给" + to);
		} else if ((path.startsWith("/down/") || path.startsWith("/listen/"))
				&& songs.containsKey(path.substring(path.lastIndexOf('/') + 1).replace(".mp3", ""))) {
			if (paid || path.startsWith("/listen/")) {
				send(ex, 200, audio(path), "audio/mpeg");
				return;
			}
			send(ex, 402, page(answer("您的账户余额不足，下载未完成")), HTML);
			return;
		} else {
			send(ex, 404, page("<p>页面不存在</p>"), HTML);
			return;
		}
		send(ex, 200, page(body), HTML);
	}

	/** CT's answer box: the message, and a button that leads back when paid, to top-up when not. */
	private String answer(String message) {
		return "<div class=\"gap ui-widget clear_margin\">\n<p>" + message + "</p>\n<div class=\"message_box_btn\">"
				+ (paid ? "<a href=\"http://" + CT + "/\">返回</a>" : "<a href=\"http://" + CT + "/pay.html\">充值</a>")
				+ "</div>\n</div>";
	}

	private static byte[] page(String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>天翼爱音乐</title></head><body>\n" + body
				+ "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	/** The songs whose name holds the keyword, in catalogue order. */
	private List<Map.Entry<String, String[]>> found(String keyword) {
		List<Map.Entry<String, String[]>> r = new ArrayList<>();
		for (Map.Entry<String, String[]> e : songs.entrySet()) {
			if (!keyword.isEmpty() && e.getValue()[0].contains(keyword)) {
				r.add(e);
			}
		}
		return r;
	}

	/** An MP3 frame header and bytes that follow from the path. */
	private static byte[] audio(String path) {
		byte[] b = new byte[4096];
		b[0] = (byte) 0xff;
		b[1] = (byte) 0xfb;
		b[2] = (byte) 0x90;
		for (int i = 4; i < b.length; i++) {
			b[i] = (byte) (i * 31 + path.hashCode());
		}
		return b;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
		send(ex, status, text.getBytes(StandardCharsets.UTF_8), type);
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves on port args[0] (default 18086) until killed. */
	public static void main(String[] args) throws Exception {
		PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18086);
		System.out.println("portal server: proxy 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
