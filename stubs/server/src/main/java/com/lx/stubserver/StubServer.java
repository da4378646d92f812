/*
 * Stand-in for the app's backend: a small working in-memory server. It stores what the app sends
 * (members, guides, orders, money, uploads...) and answers from that store, in the JSON shapes
 * the app's Response* classes read.
 *
 * It listens on 127.0.0.1. The app keeps its backend addresses (http://203.0.113.10:8080/lx/...)
 * and reaches this server through the JVM proxy settings http.proxyHost=127.0.0.1,
 * http.proxyPort=<port> (with http.nonProxyHosts cleared), so requests arrive in proxy form with
 * an absolute URI; they are routed on the URI's path alone, whatever the host. Unknown paths get
 * a 404. Parameters come in the URL query string (GET and POST alike); uploads come as a
 * multipart/form-data body; uploaded files are served back under /lx/upload/<name>.
 *
 * Endpoints live in one small class per area (see AREAS); each registers its paths with route().
 * Run alone: java com.lx.stubserver.StubServer [port]
 */
package com.lx.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class StubServer {

	/** The areas of endpoints. A new area is one class implementing Area, added here. */
	private static final List<Supplier<Area>> AREAS = List.of(
			Members::new,
			Guides::new,
			Settings::new, GuideProfiles::new, Dynamics::new, Wallet::new, Profile::new, Account::new, Orders::new, Im::new);

	/** The path prefix under which uploaded files are served. */
	public static final String UPLOAD_PATH = "/lx/upload/";

	private final Store store = new Store();
	private final Map<String, Area.Handler> routes = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer http;

	/** Loads the starting content and installs every area's endpoints; call start() to listen. */
	public StubServer() throws IOException {
		store.loadSeed();
		for (Supplier<Area> area : AREAS) {
			area.get().install(this);
		}
	}

	public Store store() {
		return store;
	}

	/** Registers the handler for a path such as "/lx/appMemberAction!login.do". */
	public void route(String path, Area.Handler handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("two handlers for " + path);
		}
	}

	/** Starts listening on 127.0.0.1 at the port (0: a free one); returns this server. */
	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.start();
		return this;
	}

	/** The port it listens on. */
	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			if (path != null && path.startsWith(UPLOAD_PATH)) {
				Request.Upload file = uploaded(path.substring(UPLOAD_PATH.length()));
				if (file == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, file.contentType == null ? "application/octet-stream" : file.contentType, file.data);
				}
				return;
			}
			Area.Handler handler = routes.get(path);
			if (handler == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Request req = new Request(ex.getRequestMethod(), path, uri.getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			Object reply;
			synchronized (store) {
				try {
					reply = handler.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					reply = Reply.status(99);
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** An uploaded file; "<name>_m.<ext>" (the app's thumbnail address) serves "<name>.<ext>". */
	private Request.Upload uploaded(String name) {
		Request.Upload file = store.upload(name);
		if (file == null && name.contains("_m.")) {
			file = store.upload(name.replace("_m.", "."));
		}
		return file;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer server = new StubServer().start(port);
		System.out.println("Stub server listening on http://127.0.0.1:" + server.port() + "/lx/"
				+ " (app JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + " -Dhttp.nonProxyHosts=)");
	}
}
