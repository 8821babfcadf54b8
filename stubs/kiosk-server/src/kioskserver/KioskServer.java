/*
 * The kiosk server stand-in (stubs/kiosk-server): stands in for the kiosk server that the app's
 * hard-coded hosts name (kiosk.portal.example, media.portal.example, kiosk.publisher.example...,
 * mapped to 127.0.0.1 by stubs/hosts). It listens on 127.0.0.1 (port 80 by default) and serves:
 *   /applicationController.php  the application API, sealed (ApplicationController, Envelope);
 *   /publisherController.php    the publisher tool (PublisherController);
 *   /zave/<issueId>.zave        the archive of an issue (IssueFiles);
 *   /web/<page>                 the publisher's web pages of data/web (the web tab);
 *   /<issueId>/<type>?format=png[&width=W&height=H]  the cover images of an issue.
 * It records every request it gets, by path, for the tests to read (hits).
 * Data: data/kiosk.json, data/keys (made by make-certificate.sh), data/web and the issue folders
 * under data/issues.
 * usage: java ... kioskserver.KioskServer [port [data directory]]
 */
package kioskserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KioskServer {

	/** One request received. */
	public static final class Hit {
		public final String method;
		public final String host;
		public final String path;
		/** Query and form fields, decoded. */
		public final Map<String, String> params;
		/** The opened request, for the application API. */
		public volatile JsonObject request;

		Hit(String method, String host, String path, Map<String, String> params) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
		}
	}

	public static final File DEFAULT_DATA = new File("stubs/kiosk-server/data");

	private final HttpServer _server;
	private final KioskData _data;
	private final ApplicationController _application;
	private final PublisherController _publisher;
	private final Map<String, List<Hit>> _hits = new LinkedHashMap<String, List<Hit>>();

	public KioskServer(int port) throws Exception {
		this(port, DEFAULT_DATA);
	}

	public KioskServer(int port, File dataDir) throws Exception {
		_data = new KioskData(dataDir);
		_application = new ApplicationController(_data, new Envelope(new File(dataDir, "keys")));
		_publisher = new PublisherController(_data);
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
	}

	public KioskServer start() {
		_server.start();
		return this;
	}

	public void stop() {
		_server.stop(0);
	}

	/** The requests received on a path (e.g. "/applicationController.php"), oldest first. */
	public List<Hit> hits(String path) {
		synchronized (_hits) {
			List<Hit> hits = _hits.get(path);
			return hits == null ? Collections.<Hit>emptyList() : new ArrayList<Hit>(hits);
		}
	}

	/** Ends every open session of the application API, as when they expire. */
	public void expireSessions() {
		_data.expireSessions();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
			if (exchange.getRequestMethod().equals("POST"))
				params.putAll(decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			Hit hit = new Hit(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"), path, params);
			synchronized (_hits) {
				List<Hit> hits = _hits.get(path);
				if (hits == null)
					_hits.put(path, hits = new ArrayList<Hit>());
				hits.add(hit);
			}

			if (path.equals("/applicationController.php")) {
				send(exchange, 200, "application/json", _application.handle(params, hit).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/publisherController.php")) {
				send(exchange, 200, "application/json", _publisher.handle(params).getBytes(StandardCharsets.UTF_8));
			} else if (StatsCollector.collects(path)) { send(exchange, StatsCollector.status(), "image/gif", StatsCollector.PIXEL);
			} else if (path.startsWith("/web/")) { // the publisher's pages (the web tab), from data/web
				File page = new File(new File(_data.dataDir, "web"), new File(path).getName());
				if (page.isFile())
					send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
				else
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/zave/") && path.endsWith(".zave")) {
				File folder = issueFolder(path.substring("/zave/".length(), path.length() - ".zave".length()));
				if (folder == null)
					send(exchange, 404, "text/plain", "No such issue".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "application/zip", IssueFiles.zave(folder));
			} else {
				String[] parts = path.split("/");
				if (parts.length >= 3 && _data.issues.containsKey(parts[1]) && "png".equals(params.get("format"))) {
					int width = params.containsKey("width") ? Integer.parseInt(params.get("width")) : 150;
					int height = params.containsKey("height") ? Integer.parseInt(params.get("height")) : 200;
					send(exchange, 200, "image/png", IssueFiles.cover(path, width, height));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private File issueFolder(String issueId) {
		JsonObject issue = _data.issues.get(issueId);
		if (issue == null)
			return null;
		File folder = new File(new File(_data.dataDir, "issues"), KioskData.string(issue, "folder"));
		return folder.isDirectory() ? folder : null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> decode(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return params;
		for (String pair : form.split("&")) {
			int equal = pair.indexOf('=');
			String name = equal < 0 ? pair : pair.substring(0, equal);
			String value = equal < 0 ? "" : pair.substring(equal + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File data = args.length > 1 ? new File(args[1]) : DEFAULT_DATA;
		new KioskServer(port, data).start();
		System.out.println("Kiosk server stand-in listening on 127.0.0.1:" + port + " (data " + data + ")");
	}
}
