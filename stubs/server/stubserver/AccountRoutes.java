package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Account, message and club routes: push registrations ("pushRegistrations", whose id is
 * the app's pushSenderId) and push acknowledgements ("pushAcks"), messages by category and place
 * ("messages"; a row with a radius in metres reaches only devices within it) and their feedback
 * ("messageFeedback"), the app's users ("users") and the club accounts with their points
 * ("clubAccounts").
 */
class AccountRoutes {

    private static final String APP = "/spormanomain/mobilapp/";

    static void register(StubServer server) {
        server.route("GET", APP + "push-reg\\.php", request -> {
            if (request.param("pushid") != null) {
                JsonObject ack = new JsonObject();
                ack.addProperty("pushid", request.intParam("pushid"));
                ack.addProperty("time", StubServer.now());
                server.table("pushAcks").add(ack);
                request.sendText("text/plain", "ok");
                return;
            }
            JsonArray registrations = server.table("pushRegistrations");
            JsonObject registration = find(registrations, "id", new JsonPrimitive(request.intParam("pushSenderId")));
            if (registration == null) {
                registration = new JsonObject();
                registration.addProperty("id", nextId(registrations, "id"));
                registrations.add(registration);
            }
            for (String name : new String[]{"token", "lat", "lon", "email", "tel"}) {
                registration.addProperty(name, request.param(name));
            }
            request.sendJson(registration.get("id"));
        });
        server.route("GET", APP + "put_user_data\\.php", request -> {
            JsonObject registration = find(server.table("pushRegistrations"), "id", new JsonPrimitive(request.intParam("userId")));
            if (registration != null) {
                registration.addProperty("username", request.param("username"));
                registration.addProperty("email", request.param("email"));
            }
            request.sendText("text/plain", registration == null ? "nouser" : "ok");
        });
        server.route("GET", APP + "android_message_sync\\.php", request -> {
            List<String> known = Arrays.asList(request.param("ids").split(","));
            List<String> categories = Arrays.asList(request.param("catids").split(","));
            double lat = Double.parseDouble(request.param("lat"));
            double lon = Double.parseDouble(request.param("lon"));
            JsonArray messages = new JsonArray();
            for (JsonElement element : server.table("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (!known.contains(message.get("id").getAsString())
                        && categories.contains(message.get("category").getAsString())
                        && (!message.has("radius") || metres(lat, lon, message) <= message.get("radius").getAsDouble())) {
                    messages.add(message);
                }
            }
            request.sendJson(messages);
        });
        server.route("GET", APP + "message_feedback\\.php", request -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", request.intParam("userId"));
            feedback.addProperty("messageId", request.intParam("messageId"));
            server.table("messageFeedback").add(feedback);
            request.sendText("text/plain", "ok");
        });
        server.route("POST", "/RegisterMember/UserdataRegAPI/", request -> {
            JsonArray users = server.table("users");
            String reply;
            if (find(users, "username", new JsonPrimitive(request.param("username"))) != null) {
                reply = "userexists";
            } else if (find(users, "email", new JsonPrimitive(request.param("email"))) != null) {
                reply = "emailexists";
            } else if (request.param("password").length() < 6) {
                reply = "shortpass";
            } else {
                JsonObject user = new JsonObject();
                user.addProperty("userId", nextId(users, "userId"));
                user.addProperty("username", request.param("username"));
                user.addProperty("email", request.param("email"));
                user.addProperty("password", request.param("password"));
                user.addProperty("token", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
                users.add(user);
                reply = "ok";
            }
            request.sendText("text/plain", reply);
        });
        server.route("POST", "/RegisterMember/UserdataAPI/", request -> {
            JsonObject user = find(server.table("users"), "username", new JsonPrimitive(request.param("username")));
            JsonObject reply = new JsonObject();
            if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
                reply.addProperty("result", "error");
            } else {
                reply.addProperty("result", "ok");
                reply.add("userId", user.get("userId"));
                reply.add("token", user.get("token"));
            }
            request.sendJson(reply);
        });
        server.route("POST", "/RegisterMember/UserdataUpdateAPI/", request -> {
            JsonArray users = server.table("users");
            JsonObject user = find(users, "userId", new JsonPrimitive(request.intParam("account_id")));
            JsonObject owner = find(users, "email", new JsonPrimitive(request.param("email")));
            String password = request.param("password_new");
            String reply;
            if (user == null || !user.get("username").getAsString().equals(request.param("account_username"))
                    || !user.get("password").getAsString().equals(request.param("password_actual"))) {
                reply = "wrongpass";
            } else if (owner != null && owner != user) {
                reply = "emailexists";
            } else if (!password.isEmpty() && password.length() < 6) {
                reply = "shortpass";
            } else {
                user.addProperty("lastname", request.param("lastname"));
                user.addProperty("firstname", request.param("firstname"));
                user.addProperty("email", request.param("email"));
                user.addProperty("newsletter", request.intParam("newsletter"));
                if (!password.isEmpty()) {
                    user.addProperty("password", password);
                }
                reply = "ok";
            }
            request.sendText("text/plain", reply);
        });
        server.route("GET", APP + "user_login\\.php", request -> {
            String[] login = headerLogin(request);
            request.sendJson(new JsonPrimitive(clubCheck(server, login[0], login[1], false)));
        });
        server.route("GET", APP + "forgalmipont\\.php", request -> {
            String[] login = headerLogin(request);
            request.sendJson(new JsonPrimitive(clubCheck(server, login[0], login[1], true)));
        });
    }

    /** The club login of the Authorization header: base64 of "username:password", split at the first ':'. */
    private static String[] headerLogin(Request request) {
        return new String(Base64.getMimeDecoder().decode(request.header("Authorization")), StandardCharsets.UTF_8).split(":", 2);
    }

    /** -1 for an unknown club member, -2 for a wrong password, else the points or 1. */
    static int clubCheck(StubServer server, String username, String password, boolean points) {
        JsonObject account = find(server.table("clubAccounts"), "username", new JsonPrimitive(username));
        if (account == null) {
            return -1;
        }
        if (!account.get("password").getAsString().equals(password)) {
            return -2;
        }
        return points ? account.get("points").getAsInt() : 1;
    }

    static JsonObject find(JsonArray rows, String field, JsonPrimitive value) {
        for (JsonElement row : rows) {
            if (value.equals(row.getAsJsonObject().get(field))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray rows, String field) {
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }

    private static double metres(double lat, double lon, JsonObject place) {
        double dLat = Math.toRadians(place.get("lat").getAsDouble() - lat);
        double dLon = Math.toRadians(place.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
    }
}
