// Stand-in for the app's match backend (not to be had here): answers GET ?a=match&key=K from a JSON file of matches.
package matchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: java stubs/matchserver/MatchServer.java PORT MATCH_FILE APP_KEY. The match file is a JSON object of match
 * key to match object; it is re-read on each request, so a score can change between refreshes.
 */
public final class MatchServer {
    public static HttpServer start(int port, Path matchFile, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                answer(exchange, matchFile, appKey);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("match server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange, Path matchFile, String appKey) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body = "{}";
        if (!appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key"))) {
            status = 403;
        } else if (!"GET".equals(exchange.getRequestMethod()) || !"match".equals(query.get("a"))) {
            status = 404;
        } else {
            try {
                String match = member(Files.readString(matchFile), query.get("key"));
                if (match != null) {
                    body = "{\"match\":" + match + "}";
                }
            } catch (RuntimeException e) {
                status = 500;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * The JSON text of the member named key in the file's top-level object, or null when there is none.
     */
    private static String member(String json, String key) {
        int at = json.indexOf('{');
        int nameStart;
        while (json.charAt(at) != '}' && (nameStart = json.indexOf('"', at)) >= 0) {
            int nameEnd = stringEnd(json, nameStart);
            int valueStart = json.indexOf(':', nameEnd) + 1;
            at = valueEnd(json, valueStart);
            if (unquote(json.substring(nameStart + 1, nameEnd)).equals(key)) {
                return json.substring(valueStart, at).trim();
            }
        }
        return null;
    }

    /**
     * The index of the ',' or closing bracket that ends the value starting at the index.
     */
    private static int valueEnd(String json, int at) {
        for (int depth = 0; at < json.length(); at++) {
            char c = json.charAt(at);
            if (c == '"') {
                at = stringEnd(json, at);
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && depth-- == 0 || c == ',' && depth == 0) {
                return at;
            }
        }
        return at;
    }

    /**
     * The index of the quote that closes the string opening at the index.
     */
    private static int stringEnd(String json, int at) {
        for (at++; json.charAt(at) != '"'; at++) {
            if (json.charAt(at) == '\\') {
                at++;
            }
        }
        return at;
    }

    private static String unquote(String text) {
        StringBuilder out = new StringBuilder();
        for (int at = 0; at < text.length(); at++) {
            char c = text.charAt(at);
            if (c == '\\') {
                c = text.charAt(++at);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                    at += 4;
                } else {
                    c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
