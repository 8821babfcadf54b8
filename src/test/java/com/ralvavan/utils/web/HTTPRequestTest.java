package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HTTPRequestTest {

	private HttpServer _server;
	private String _base;
	private final CountDownLatch _releaseSlow = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers "<method> <query> <body>"
		_server.createContext("/echo", ex -> reply(ex, 200,
				ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + read(ex.getRequestBody())));
		_server.createContext("/fail", ex -> reply(ex, 500, "{\"status\":\"500\"}"));
		_server.createContext("/slow", ex -> {
			try {
				_releaseSlow.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, 200, "late");
		});
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		_releaseSlow.countDown();
		_server.stop(0);
		HTTPRequest.TIMEOUT_MS = 30000;
	}

	@Test
	public void postsAFormAndGetsWithAQuery() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pattern", "get Salt&more");
		HTTPRequest post = new HTTPRequest(_base + "/echo", AsyncHTTPRequest.HTTPRequestMethodType.POST, params);
		post.connect();
		assertTrue(post.isSuccess());
		assertEquals(HTTPRequest.ERROR_NONE, post.getError());
		assertEquals("POST null pattern=get+Salt%26more", post.getResponseResult());

		HTTPRequest get = new HTTPRequest(_base + "/echo?a=1", AsyncHTTPRequest.HTTPRequestMethodType.GET, params);
		get.connect();
		assertTrue(get.isSuccess());
		assertEquals("GET a=1&pattern=get+Salt%26more ", get.getResponseResult());
	}

	@Test
	public void reportsTheErrorCodesItsCallersTest() {
		HTTPRequest serverError = new HTTPRequest(_base + "/fail", AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
		serverError.connect();
		assertFalse(serverError.isSuccess());
		assertEquals(500, serverError.getError());
		assertEquals("{\"status\":\"500\"}", serverError.getResponseResult());

		HashMap<String, String> badParams = new HashMap<String, String>();
		badParams.put("login", null);
		HTTPRequest badParameter = new HTTPRequest(_base + "/echo", AsyncHTTPRequest.HTTPRequestMethodType.POST, badParams);
		badParameter.connect();
		assertFalse(badParameter.isSuccess());
		assertEquals(-3, badParameter.getError());

		HTTPRequest badUrl = new HTTPRequest("kiosk portal", AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
		badUrl.connect();
		assertEquals(-2, badUrl.getError());

		HTTPRequest.TIMEOUT_MS = 300;
		HTTPRequest timeout = new HTTPRequest(_base + "/slow", AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
		timeout.connect();
		assertFalse(timeout.isSuccess());
		assertEquals(-6, timeout.getError());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
