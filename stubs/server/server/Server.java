// Stand-in for the app's backend server: a plain JDK HTTP server on loopback. The app reaches it through the
// JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request names its host
// (app-service.example, ports 80-83, or 203.0.113.10) in the request URI / Host header; this class tells
// them apart, reads the form / multipart parameters and hands the request to Api. /lawyer/<call> on any
// host are the lawyer-side calls (Api.lawyer). Tests: start(0) / stop(); runs: main [port].
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves HTTP on the loopback interface and sends each request to an Api method chosen by host,
 * port and path. Host and port come from an absolute request URI, else from the Host header, with
 * 80 when neither gives a port. Query and body fields merge into one parameter map; a multipart
 * body also yields named file parts. A String result is sent as JSON, bytes with a type taken from
 * the path extension, null as 404 and any exception as 500. start stops any running server and
 * makes a new Api, so state resets on every call.
 */
public class Server {
	static HttpServer http;
	static Api api;

	/** Starts a fresh stand-in (empty state) on 127.0.0.1:port (0 = a free port); returns the bound port. */
	public static synchronized int start(int port) throws Exception {
		stop();
		api = new Api();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", Server::handle);
		http.start(); // one dispatcher thread: requests are handled one at a time
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8080")));
		System.out.println("[server] listening on 127.0.0.1:" + port + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost(), h = ex.getRequestHeaders().getFirst("Host"), path = u.getPath();
			int port = u.getPort();
			if (host == null && h != null) {
				int c = h.lastIndexOf(':');
				host = c < 0 ? h : h.substring(0, c);
				port = c < 0 ? -1 : Integer.parseInt(h.substring(c + 1));
			}
			if (port < 0) port = 80;
			boolean app = "app-service.example".equals(host);
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> up = new LinkedHashMap<>();
			form(u.getRawQuery(), p);
			byte[] body = Api.bytes(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, up);
			else form(new String(body, StandardCharsets.UTF_8), p);
			System.out.println("[server] " + ex.getRequestMethod() + " " + host + ":" + port + path + (p.containsKey("type") ? " type=" + p.get("type") : ""));
			Object r;
			if (path.startsWith("/lawyer/")) r = api.lawyer(path.substring(8), p);
			else if (app && path.equals("/index.php/Home/Apiuser/index")) r = api.call(port + ":" + p.get("type"), p);
			else if (app && port == 80 && path.startsWith("/index.php/Home/Testcallback/")) r = api.call("tc:" + path.substring(29), p);
			else if ("203.0.113.10".equals(host) && port == 80 && path.startsWith("/index.php/Home/Testcallback/")) r = api.call("ip:" + path.substring(29), p);
			else if (app && port == 80 && path.equals("/index.php/Home/Apiuser/fileupload")) r = api.upload(up);
			else r = app && port == 80 ? api.file(path) : null;
			String type = r instanceof String ? "application/json; charset=utf-8" : path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			reply(ex, r == null ? 404 : 200, type, r == null ? "not found".getBytes() : r instanceof String ? ((String) r).getBytes(StandardCharsets.UTF_8) : (byte[]) r);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data: text parts become parameters, file parts (any field name) go to up by file name */
	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> up) {
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + ct.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
		for (int i = s.indexOf(delim); i >= 0 && !s.startsWith("--", i + delim.length()); ) {
			int start = i + delim.length() + 2, next = s.indexOf("\r\n" + delim, start), sep = s.indexOf("\r\n\r\n", start);
			if (next < 0 || sep < 0 || sep > next) break;
			String head = s.substring(start, sep);
			byte[] content = s.substring(sep + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			Matcher n = NAME.matcher(head), f = FILE.matcher(head);
			if (f.find()) up.put(f.group(1).isEmpty() ? "upload" : f.group(1), content);
			else if (n.find()) p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
			i = next + 2;
		}
	}
}
