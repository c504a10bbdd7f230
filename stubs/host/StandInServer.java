/* Stand-in for the three servers the app talks to and that cannot be had, on loopback only:
 * the lyric site (DataMng.searchLrc/downloadLrc: GET /search/lrc?key=<name> answers a page whose
 * "down-lrc-btn" entries link /data2/lrc/<file>.lrc, served from a folder of .lrc files), the
 * feedback server behind hz.dodo.PostLog (POST /feedback, kept in memory) and the update server
 * behind hz.dodo.UpVersion (GET /version?pkg=<package> answers the latest versionCode). */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
	static final int MAX_BODY = 64 * 1024;
	private final File lrcFolder;
	private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, Integer> versions = new ConcurrentHashMap<String, Integer>();
	private HttpServer server;

	public StandInServer(File lrcFolder) {
		this.lrcFolder = lrcFolder;
	}

	public void setLatestVersion(String pkg, int code) {
		versions.put(pkg, code);
	}

	// Each post's form fields (type, content, remark, pkg), oldest first; VFeedback's content is
	// itself a form (action, content, tel, channel), read with form().
	public List<Map<String, String>> feedback() {
		synchronized (feedback) {
			return new ArrayList<Map<String, String>>(feedback);
		}
	}

	// port 0 takes any free port.
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search/lrc", ex -> answer(ex, 200, "text/html; charset=utf-8", searchPage(form(ex.getRequestURI().getRawQuery()).get("key"))));
		server.createContext("/data2/lrc/", this::lrcFile);
		server.createContext("/feedback", this::feedbackPost);
		server.createContext("/version", ex -> {
			Integer code = versions.get(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("pkg")));
			answer(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "unknown" : String.valueOf(code));
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// "http://127.0.0.1:<port>", no trailing slash: the value for DR.LRC_HOST and the BASE_URLs.
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// Files whose name holds every word of the key, the closest name first, in the page form
	// that searchLrc cuts the link from; none found, a page without "down-lrc-btn".
	String searchPage(String key) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>歌词搜索</title></head><body>\n<ul class=\"lrc-list\">\n");
		File[] files = lrcFolder == null ? null : lrcFolder.listFiles();
		List<String> hits = new ArrayList<String>();
		String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
		if (files != null && k.length() > 0) {
			for (File f : files) {
				String name = f.getName();
				if (!f.isFile() || !name.toLowerCase(Locale.ROOT).endsWith(".lrc")) {
					continue;
				}
				String base = name.substring(0, name.length() - 4).toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String w : k.split("\\s+")) {
					all &= base.contains(w);
				}
				if (all) {
					hits.add(name);
				}
			}
		}
		hits.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
		for (String name : hits) {
			String link = "/data2/lrc/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
			sb.append("<li><span class=\"song-title\">").append(name.substring(0, name.length() - 4).replace("<", "&lt;"))
					.append("</span> <a class=\"down-lrc-btn { 'href':'").append(link).append("' }\" href=\"#\">下载LRC歌词</a></li>\n");
		}
		if (hits.isEmpty()) {
			sb.append("<li class=\"no-result\">没有找到相关的歌词</li>\n");
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private void lrcFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/data2/lrc/".length());
		File f = lrcFolder == null || name.contains("/") || name.contains("\\") || name.startsWith(".") ? null : new File(lrcFolder, name);
		if (f == null || !f.isFile() || !name.toLowerCase(Locale.ROOT).endsWith(".lrc")) {
			answer(ex, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
	}

	private void feedbackPost(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "text/plain; charset=utf-8", "POST only");
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
			if (bos.size() > MAX_BODY) {
				answer(ex, 413, "text/plain; charset=utf-8", "too large");
				return;
			}
		}
		feedback.add(form(new String(bos.toByteArray(), StandardCharsets.UTF_8)));
		answer(ex, 200, "text/plain; charset=utf-8", "ok");
	}

	// An application/x-www-form-urlencoded text (or a raw query) as a map, UTF-8.
	public static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.length() > MAX_BODY) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static void answer(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
			ex.close();
		}
	}
}
