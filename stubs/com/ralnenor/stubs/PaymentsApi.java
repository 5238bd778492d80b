package com.ralnenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payments API, which can't be had here: an in-memory HTTP server on 127.0.0.1
 * that knows one API token, one account token and some charges. Wrong tokens get 401, an unknown
 * charge 404; capture sets captured unless the charge is voided; void sets voided, and a charge
 * already voided gets 409. A 2xx answer is the charge as JSON: token, captured, voided.
 */
public final class PaymentsApi implements AutoCloseable {
	private final HttpServer server;
	private final String apiToken;
	private final String accountToken;
	private final Map<String, JSONObject> charges = new HashMap<>();

	public PaymentsApi(String apiToken, String accountToken, String... chargeTokens)
			throws IOException, JSONException {
		this.apiToken = apiToken;
		this.accountToken = accountToken;
		for (String token : chargeTokens) {
			charges.put(token, new JSONObject().put("token", token).put("captured", false)
					.put("voided", false));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/charges/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		JSONObject charge = path.length == 4 ? charges.get(path[2]) : null;
		String action = path[path.length - 1];
		int status = 200;
		try {
			if (!apiToken.equals(exchange.getRequestHeaders().getFirst("X-Api-Token"))
					|| !accountToken.equals(exchange.getRequestHeaders().getFirst("X-Account-Token"))) {
				status = 401;
			} else if (charge == null || !action.equals("capture") && !action.equals("void")) {
				status = 404;
			} else if (charge.getBoolean("voided")) {
				status = action.equals("void") ? 409 : 200;
			} else {
				charge.put(action.equals("void") ? "voided" : "captured", true);
			}
		} catch (JSONException e) {
			status = 500;
		}
		byte[] body = status == 200 ? charge.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
