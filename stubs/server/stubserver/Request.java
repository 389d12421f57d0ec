/*
 * Wraps one HttpExchange together with the route's regex Matcher. The constructor reads query
 * parameters first, then urlencoded or multipart form fields, so a body field overwrites a query
 * parameter of the same name; multipart files become Part objects. bodyBytes() reads the body once
 * and caches it for body() and the parsers. Multipart data is handled as ISO-8859-1, so each byte
 * maps to one char and back unchanged. send() writes the headers and closes the response, and
 * HttpExchange refuses a second set of headers, so each request gets one answer.
 */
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
import java.util.regex.Pattern;

/**
 * One call to a route: its path groups, parameters (query and form body, urlencoded or
 * multipart), uploaded files, headers and body, and the ways to answer it.
 */
public class Request {

    private final HttpExchange exchange;
    private final Matcher matcher;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private byte[] body;

    Request(HttpExchange exchange, Matcher matcher) throws IOException {
        this.exchange = exchange;
        this.matcher = matcher;
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body());
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    public String group(int i) {
        return matcher.group(i);
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** An uploaded file of a multipart form, or null. */
    public Part file(String name) {
        return files.get(name);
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

    /** Each part's head ends with an empty line and its bytes with CRLF and the boundary. */
    private void parseMultipart(String boundary) throws IOException {
        String delimiter = "\r\n--" + boundary;
        String body = "\r\n" + new String(bodyBytes(), StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(delimiter); at >= 0 && !body.startsWith("--", at + delimiter.length()); ) {
            int start = body.indexOf("\r\n\r\n", at) + 4;
            int end = body.indexOf(delimiter, start);
            String head = body.substring(at, start);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] bytes = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                files.put(name, new Part(fileName, head.replaceAll("(?s).*Content-Type: ([^\r]*).*", "$1"), bytes));
            }
            at = end;
        }
    }

    private static String attribute(String head, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** A file of a multipart form: its name on the sender's side, its Content-Type and its bytes. */
    public static class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
