package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's REST server (and the web services it reaches the same way): serves the
 * paths of RestEndpointInterface from the data file stubs/server/data.json, kept in memory while
 * it runs. Each area of the app registers its routes in its own class (see the constructor).
 * Files under stubs/server/files/ are served at /files/.
 * In the data file a string "now", "now-3d" or "now+2h" (units s, m, h, d) is a time in epoch
 * seconds relative to the server's start, and "${server}" in a reply becomes the server's URL.
 */
public class StubServer {

    public interface Handler {
        void handle(Request request) throws IOException;
    }

    static final Path DIR = Paths.get("stubs", "server");
    private static final Pattern TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
    private static final int[] UNITS = {1, 60, 3600, 86400};

    private final HttpServer server;
    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();

    public StubServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(DIR.resolve("data.json"), StandardCharsets.UTF_8)) {
            data = resolveTimes(JsonParser.parseReader(reader), now()).getAsJsonObject();
        }
        route("GET", "/files/([\\w/-]+\\.\\w+)", request ->
                request.send(200, URLConnection.guessContentTypeFromName(request.group(1)),
                        Files.readAllBytes(DIR.resolve("files").resolve(request.group(1)))));
        SyncRoutes.register(this);
        GeoRoutes.register(this);
        HomeRoutes.register(this);
        PartnerRoutes.register(this);
        RoadRoutes.register(this);
        ParkingRoutes.register(this);
        CardRoutes.register(this);
        AccountRoutes.register(this);
        ClubRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server: http://localhost:" + stubServer.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Current time in epoch seconds, the unit of the app's time fields. */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The rows of one table of the data file; routes and tests may change them. */
    public JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    /** Registers a route: pathRegex must match the whole path; its groups go to Request.group. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    route.handler.handle(new Request(exchange, matcher));
                    return;
                }
            }
            System.err.println("stub server: no route for " + exchange.getRequestMethod() + " " + path);
            new Request(exchange, null).send(404, "text/plain", new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            new Request(exchange, null).send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JsonElement resolveTimes(JsonElement element, int now) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveTimes(array.get(i), now));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveTimes(entry.getValue(), now));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = TIME.matcher(element.getAsString());
            if (matcher.matches()) {
                return new JsonPrimitive(matcher.group(1) == null ? now
                        : now + Integer.parseInt(matcher.group(1)) * UNITS["smhd".indexOf(matcher.group(2))]);
            }
        }
        return element;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }
}
