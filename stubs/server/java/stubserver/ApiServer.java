package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's API server at Connection.URL (http://api.example), which cannot be
 * had. It listens on port 80 of the address that api.example names in the hosts file that the JVM
 * gets with -Djdk.net.hosts.file=stubs/hosts (127.0.0.1).
 *
 * It speaks Connection.doPost's protocol: the form fields "c" (the JSON request, encoded) and
 * "d" (the seed it was encoded with); the reply body is a 6-digit seed followed by the JSON reply
 * encoded with that seed (see Codec).
 * <ul>
 * <li>POST /interfaces/get_site: result "0", data = the site list of data/site.json.</li>
 * <li>POST /interfaces/update_version: when the newest version (data/version.json) is newer than
 * the request's "ver", result "0" and data {new_ver, content, url, forced}; else result "1", a
 * msg and data "".</li>
 * <li>GET /logo/NAME and /download/NAME: the files of data/logo/ and data/download/.</li>
 * </ul>
 * Data files are read relative to the working directory (the project folder).
 */
public class ApiServer {

	public static final String HOST = "api.example";
	public static final int PORT = 80;
	public static final String DATA_DIR = "stubs/server/data/";

	/**
	 * The newest version on offer; null means new_ver of data/version.json. Tests set it to make
	 * the server offer an update or not.
	 */
	public static volatile String newestVersion;

	private static HttpServer server;
	private static ExecutorService executor;
	private static final Random random = new Random();

	/**
	 * Starts the server once; later calls do nothing until stop(). All its threads are daemons.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
			s.createContext("/interfaces/get_site", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						if (decodeRequest(exchange) == null) {
							sendEmpty(exchange, 400);
							return;
						}
						JSONObject reply = new JSONObject();
						reply.put("result", "0");
						reply.put("msg", "成功");
						reply.put("data", new JSONArray(readText("site.json")));
						sendReply(exchange, reply);
					} catch (JSONException e) {
						throw new IOException(e);
					} finally {
						exchange.close();
					}
				}
			});
			s.createContext("/interfaces/update_version", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						String request = decodeRequest(exchange);
						if (request == null) {
							sendEmpty(exchange, 400);
							return;
						}
						String ver = new JSONObject(request).optString("ver", "");
						JSONObject newest = new JSONObject(readText("version.json"));
						if (newestVersion != null) {
							newest.put("new_ver", newestVersion);
						}
						JSONObject reply = new JSONObject();
						if (compareVersions(newest.getString("new_ver"), ver) > 0) {
							reply.put("result", "0");
							reply.put("msg", "发现新版本");
							reply.put("data", newest);
						} else {
							reply.put("result", "1");
							reply.put("msg", "已是最新版本");
							reply.put("data", "");
						}
						sendReply(exchange, reply);
					} catch (JSONException e) {
						throw new IOException(e);
					} finally {
						exchange.close();
					}
				}
			});
			s.createContext("/logo/", new FileHandler("/logo/", "image/png"));
			s.createContext("/download/", new FileHandler("/download/", "application/vnd.android.package-archive"));
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-api-server");
					t.setDaemon(true);
					return t;
				}
			});
			s.setExecutor(executor);
			// The server's dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	/** Serves the files of one data folder, e.g. /logo/red.png from data/logo/red.png. */
	private static class FileHandler implements HttpHandler {
		private final String prefix;
		private final String contentType;

		FileHandler(String prefix, String contentType) {
			this.prefix = prefix;
			this.contentType = contentType;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String name = exchange.getRequestURI().getPath().substring(prefix.length());
				File file = new File(DATA_DIR + prefix.substring(1) + name);
				if (name.length() == 0 || name.contains("/") || name.contains("..") || !file.isFile()) {
					sendEmpty(exchange, 404);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", contentType);
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} finally {
				exchange.close();
			}
		}
	}

	/** The decoded "c" field of the request's form, or null when c or d is missing. */
	private static String decodeRequest(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String c = form.get("c");
		String d = form.get("d");
		if (c == null || d == null) {
			return null;
		}
		try {
			return Codec.decode(c, Long.parseLong(d.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Writes a fresh 6-digit seed and the reply encoded with it. */
	private static void sendReply(HttpExchange exchange, JSONObject reply) throws IOException {
		long seed;
		synchronized (random) {
			seed = random.nextInt(900000) + 100000;
		}
		byte[] body = (seed + Codec.encode(reply.toString(), seed)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void sendEmpty(HttpExchange exchange, int code) throws IOException {
		exchange.sendResponseHeaders(code, -1);
	}

	private static String readText(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA_DIR + name).toPath()), StandardCharsets.UTF_8);
	}

	/** Compares dotted versions part by part as numbers: "2.0" > "1.10" > "1.9"; "" is lowest. */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? leadingNumber(pa[i]) : 0;
			int vb = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}
}
