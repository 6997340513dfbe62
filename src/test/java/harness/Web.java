/*
 * Runs a local HTTP server for tests, answering each path with its own handler and recording every
 * request. handle wraps a handler so the method, URI, headers and body are stored before it runs,
 * and requests and last() let a test read them afterwards. page and reply build the answers.
 */
package harness;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A web server on 127.0.0.1 for the tests; it records every request it gets. */
public final class Web {
	/** One request as the server saw it. */
	public static final class Request {
		public String method;
		public String uri;
		public com.sun.net.httpserver.Headers headers;
		public String body;
	}

	public final HttpServer server;
	/**
	 * Copy-on-write because server threads add requests while the test thread reads them.
	 */
	public final List<Request> requests = new CopyOnWriteArrayList<>();

	public Web() throws IOException {
		// Port 0 has the system choose a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves fixed content at a path. */
	public Web page(String path, String contentType, String body) {
		return handle(path, exchange -> reply(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8)));
	}

	public Web handle(String path, HttpHandler handler) {
		// The request is stored before the handler replies, so a client that has its answer always
		// finds its request listed.
		server.createContext(path, exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.uri = exchange.getRequestURI().toString();
			request.headers = exchange.getRequestHeaders();
			request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			requests.add(request);
			handler.handle(exchange);
		});
		return this;
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		// With HttpServer, -1 means no body follows, while 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public Request last() {
		// Null until a first request has come in.
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
