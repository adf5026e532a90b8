/*
 * Stand-in for the platform's servers (sign-in, billing, popups, downloads), which are not rebuilt here:
 * a small JDK HttpServer on 127.0.0.1 that answers every path the app calls, computed from the request and
 * the accounts and SMS codes it keeps in memory. start() also registers commons-httpclient protocols http
 * and https whose sockets connect to it, so the app's own URLs stay as written.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

	/** One path's answer: a String (200), "redirect:" + address (302) or byte[] (binary). */
	public interface Route {
		Object answer(Map<String, String> params) throws Exception;
	}

	public static class Account {
		public String name, password, uid, phone = "";
		public String realName, idCard;
	}

	/** Host of the addresses the server hands out itself (pages, downloads, redirects). */
	public static final String LOCAL = "127.0.0.1";
	public static String base;
	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The phones' inboxes: the last code sent to each phone. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static final Random random = new Random();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		AccountRoutes.register(routes);
		PayRoutes.register(routes);
		RecoveryRoutes.register(routes);
		CenterRoutes.register(routes);
		SidebarRoutes.register(routes);
		PopupRoutes.register(routes);
		QuitRoutes.register(routes);
		server = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		final int port = server.getAddress().getPort();
		base = "http://" + LOCAL + ":" + port;
		ProtocolSocketFactory toHere = new ProtocolSocketFactory() {
			public Socket createSocket(String host, int p, InetAddress localAddress, int localPort) throws IOException {
				return new Socket(LOCAL, port);
			}

			public Socket createSocket(String host, int p, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
				return new Socket(LOCAL, port);
			}

			public Socket createSocket(String host, int p) throws IOException {
				return new Socket(LOCAL, port);
			}
		};
		Protocol.registerProtocol("http", new Protocol("http", toHere, 80));
		Protocol.registerProtocol("https", new Protocol("https", toHere, 443));
	}

	public static synchronized Account account(String name) {
		return accounts.get(name);
	}

	public static synchronized Account byUid(String uid) {
		for (Account a : accounts.values()) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** Creates the account for a name seen for the first time. */
	public static synchronized Account create(String name, String password) {
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.uid = String.valueOf(10001 + accounts.size());
		accounts.put(name, a);
		return a;
	}

	/** Sends a new 6-digit code to the phone: the console line is the phone's inbox. */
	public static String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	public static boolean checkCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? LOCAL : host.split(":")[0];
		String key = host + exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Route route = routes.get(key);
		Object answer;
		try {
			answer = route == null ? null : route.answer(params);
		} catch (Exception e) {
			answer = null;
		}
		if (answer == null) {
			System.out.println("stand-in server: no answer for " + key);
			exchange.sendResponseHeaders(404, -1);
		} else if (answer instanceof String && ((String) answer).startsWith("redirect:")) {
			exchange.getResponseHeaders().set("Location", ((String) answer).substring("redirect:".length()));
			exchange.sendResponseHeaders(302, -1);
		} else {
			byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[]
					? "application/octet-stream" : "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
