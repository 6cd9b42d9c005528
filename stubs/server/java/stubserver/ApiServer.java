package stubserver;

import com.pelrafen.aitaojin.util.RlibAiTaoJin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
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
 * encoded with that seed, by the app's own codec (RlibAiTaoJin, in the same JVM).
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
						String ver = new JSONObject(decodeRequest(exchange)).getString("ver");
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
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", contentType);
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} finally {
				exchange.close();
			}
		}
	}

	/** The decoded "c" field of the request's form, "d" being its seed. */
	private static String decodeRequest(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return RlibAiTaoJin.FastDecode(form.get("c"), Long.parseLong(form.get("d")));
	}

	/** Writes a fresh 6-digit seed and the reply encoded with it. */
	private static void sendReply(HttpExchange exchange, JSONObject reply) throws IOException {
		long seed = random.nextInt(900000) + 100000;
		byte[] body = (seed + RlibAiTaoJin.FastEncode(reply.toString(), seed)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static String readText(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA_DIR + name).toPath()), StandardCharsets.UTF_8);
	}

	/** Compares dotted versions part by part as numbers: "2.0" > "1.10" > "1.9". */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
}
