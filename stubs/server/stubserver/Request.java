package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One call to a route: its path groups, parameters (query and form body), headers and body, and
 * the ways to answer it.
 */
public class Request {

    private final HttpExchange exchange;
    private final Matcher matcher;
    private final Map<String, String> params = new HashMap<>();
    private byte[] body;

    Request(HttpExchange exchange, Matcher matcher) throws IOException {
        this.exchange = exchange;
        this.matcher = matcher;
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body());
        }
    }

    public String group(int i) {
        return matcher.group(i);
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name) {
        return Integer.parseInt(param(name));
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() throws IOException {
        return new String(bodyBytes(), StandardCharsets.UTF_8);
    }

    public byte[] bodyBytes() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            body = out.toByteArray();
        }
        return body;
    }

    /** The server's URL as this client reached it, for example http://localhost:8080. */
    public String serverUrl() {
        return "http://" + header("Host");
    }

    /** Answers with the element as JSON, "${server}" replaced by serverUrl(). */
    public void sendJson(JsonElement element) throws IOException {
        sendText("application/json", new GsonBuilder().disableHtmlEscaping().create().toJson(element)
                .replace("${server}", serverUrl()));
    }

    public void sendText(String contentType, String text) throws IOException {
        send(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void parse(String query) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
