/*
 * Stand-in for the CAS sign-in server (not a CAS server): the JDK's HTTP server on 127.0.0.1.
 * /cas/login?service=S shows a one-field form; with a known username it issues a one-time ticket
 * and redirects to S with ?ticket=. /cas/serviceValidate?ticket=&service= answers the CAS 2.0
 * success XML with cas:user and the user's attributes from the users file, one a line, or the
 * failure XML for an unknown or used ticket.
 */
package net.calnevik.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CasServer {

	private static final String[] ATTRIBUTES = { "uid", "displayName", "mail", "user_admin", "user_status", "user_type" };

	/** username to its attribute values, in the order of ATTRIBUTES */
	private final Map<String, String[]> users = new HashMap<>();
	/** ticket to username and service */
	private final Map<String, String[]> tickets = new ConcurrentHashMap<>();
	private final HttpServer server;

	public CasServer(String usersFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(usersFile))) {
			String[] cols = line.trim().split("\\s+");
			if (cols.length == ATTRIBUTES.length + 1 && !cols[0].startsWith("#")) {
				String[] values = new String[ATTRIBUTES.length];
				System.arraycopy(cols, 1, values, 0, values.length);
				users.put(cols[0], values);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cas/login", this::login);
		server.createContext("/cas/serviceValidate", this::serviceValidate);
	}

	public void start() {
		server.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String service = params.getOrDefault("service", "");
		String username = params.get("username");
		// A username alone signs in here; a real CAS server checks credentials such as a password
		// before it issues a ticket.
		if (username != null && users.containsKey(username) && !service.isEmpty()) {
			String ticket = "ST-" + UUID.randomUUID();
			tickets.put(ticket, new String[] { username, service });
			exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		send(exchange, "text/html", "<html><body><h1>Sign in</h1><form method=\"get\" action=\"/cas/login\">"
				+ "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\"/>"
				+ "Username <input name=\"username\"/> <input type=\"submit\" value=\"Sign in\"/></form></body></html>");
	}

	private void serviceValidate(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String ticket = params.getOrDefault("ticket", "");
		// Issued tickets never expire here; real CAS service tickets are valid only for a short
		// time.
		String[] issued = tickets.remove(ticket);
		StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>\n");
		// A ticket presented with a different service gets INVALID_TICKET here, whereas real CAS
		// reports INVALID_SERVICE. Proxy parameters such as pgtUrl are ignored.
		if (issued == null || !issued[1].equals(params.get("service"))) {
			xml.append("<cas:authenticationFailure code='INVALID_TICKET'>Ticket ").append(escape(ticket))
					.append(" not recognized</cas:authenticationFailure>\n");
		} else {
			String[] values = users.get(issued[0]);
			xml.append("<cas:authenticationSuccess>\n<cas:user>").append(escape(issued[0])).append("</cas:user>\n<cas:attributes>\n");
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				xml.append("<cas:").append(ATTRIBUTES[i]).append('>').append(escape(values[i])).append("</cas:").append(ATTRIBUTES[i]).append(">\n");
			}
			xml.append("</cas:attributes>\n</cas:authenticationSuccess>\n");
		}
		send(exchange, "text/xml", xml.append("</cas:serviceResponse>\n").toString());
	}
}
