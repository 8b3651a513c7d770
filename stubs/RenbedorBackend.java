package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Stand-in for the Renbedor back end, which can't be had here: records in memory by class name and record id,
 * answering the JSON that renbedor.LiCore.communication.LiObjRequest posts. Run alone: java stubs/RenbedorBackend.java PORT
 */
public class RenbedorBackend {

	public final Map<String, Map<String, Map<String, Object>>> records = new LinkedHashMap<>();
	private final HttpServer server;
	private String text;
	private int at;

	public RenbedorBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new RenbedorBackend(Integer.parseInt(args[0]));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> answer;
		try {
			text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			at = 0;
			answer = answer((Map<String, Object>) value());
		} catch (RuntimeException e) {
			answer = answer("BAD_REQUEST", "Unreadable request: " + e, null);
		}
		answer.put("time", System.currentTimeMillis());
		byte[] body = write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, Object> answer(String type, String message, Object found) {
		Map<String, Object> answer = new LinkedHashMap<>(Map.of("type", type, "message", message));
		answer.put(found instanceof List ? "records" : "record", found);
		return answer;
	}

	private Map<String, Object> answer(Map<String, Object> request) {
		Object action = request.get("action"), id = request.get("recordID"), query = request.get("query");
		Map<String, Object> parameters = request.get("parameters") instanceof Map ? (Map<String, Object>) request.get("parameters") : Map.of();
		Map<String, Map<String, Object>> table = records.computeIfAbsent(String.valueOf(request.get("className")), name -> new LinkedHashMap<>());
		Object found = null;
		if ("REGISTER".equals(action)) {
			// one User a device: a known UDID gets its user again
			Map<String, Object> user = table.values().stream().filter(r -> parameters.get("UDID").equals(r.get("UDID"))).findFirst()
					.orElseGet(() -> table.computeIfAbsent(UUID.randomUUID().toString(), key -> new LinkedHashMap<>(Map.of("UserID", key))));
			user.putAll(parameters);
			found = user;
		} else if ("GET_RECORD".equals(action)) {
			if ((found = table.get(id)) == null) {
				return answer("RECORD_NOT_FOUND", "No record " + id, null);
			}
		} else if ("GET_ALL_RECORDS".equals(action)) {
			found = new ArrayList<>(table.values());
		} else if (("UPDATE".equals(action) || "UPDATE_ACTION_BUNDLE_VERSION".equals(action)) && id != null) {
			Map<String, Object> record = table.computeIfAbsent((String) id, key -> new LinkedHashMap<>(Map.of("RecordID", key)));
			record.putAll(parameters);
			found = record;
		} else if (!"GET_SERVER_TIME".equals(action)) {
			return answer("BAD_REQUEST", "Unknown request " + action, null);
		}
		return answer("RESPONSE_SUCCESSFUL", action + " done", "LIGHT".equals(query) ? null : found);
	}

	private char next() {
		while (Character.isWhitespace(text.charAt(at))) {
			at++;
		}
		return text.charAt(at++);
	}

	/**
	 * Reads the JSON value at the current place: an object, array, string, number, true, false or null
	 */
	private Object value() {
		char c = next();
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			while (next() != (c == '{' ? '}' : ']')) {
				at--;
				Object item = value();
				if (c == '[') {
					list.add(item);
				} else if (next() == ':') {
					map.put((String) item, value());
				}
				if (next() != ',') {
					at--;
				}
			}
			return c == '{' ? map : list;
		}
		StringBuilder s = new StringBuilder();
		if (c == '"') {
			for (c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
				if (c == '\\') {
					c = text.charAt(at++);
					c = c == 'u' ? (char) Integer.parseInt(text.substring(at, at += 4), 16) : "bfnrt".indexOf(c) < 0 ? c : "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
				s.append(c);
			}
			return s.toString();
		}
		for (at--; at < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(at)) < 0; at++) {
			s.append(text.charAt(at));
		}
		String word = s.toString();
		return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
				: word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	private static String write(Object value) {
		if (value instanceof Map || value instanceof List) {
			boolean map = value instanceof Map;
			StringJoiner joiner = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
			for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
				joiner.add(map ? write(((Map.Entry<?, ?>) item).getKey()) + ":" + write(((Map.Entry<?, ?>) item).getValue()) : write(item));
			}
			return joiner.toString();
		}
		if (!(value instanceof String)) {
			return String.valueOf(value);
		}
		StringBuilder s = new StringBuilder("\"");
		for (char c : ((String) value).toCharArray()) {
			s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return s.append('"').toString();
	}
}
