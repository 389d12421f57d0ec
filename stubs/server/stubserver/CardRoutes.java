/*
 * Registers the routes that keep loyalty cards in the server's shared "cards" table and answer
 * them as JSON. Each card route first resolves the caller through user(), and card() adds the
 * match on card_id, so when either returns null the refusal is already sent and the handler simply
 * skips. A new card gets one above the highest id present and its userId from the token, and
 * update() copies the sent fields. Uploaded photos live in two maps local to register(), keyed
 * "{id}/{side}", and the "${server}" in a card's image field is filled in by sendJson.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Loyalty cards: the templates of table "cardTemplates", and the cards of table "cards"
 * kept per user (userId), whose Token header is looked up in table "users". Card routes refuse a
 * missing or unknown token with 401. Uploaded photos are kept in memory and served at
 * /cardimages/{card_id}/{front|back}, which the card's front_image / back_image then name.
 */
class CardRoutes {

    private static final String PATH = "/spormanomain/mobilapp/";

    static void register(StubServer server) {
        Map<String, byte[]> images = new HashMap<>();
        Map<String, String> imageTypes = new HashMap<>();
        server.route("GET", PATH + "get_loyalty_cards\\.php", request -> request.sendJson(server.table("cardTemplates")));
        server.route("GET", PATH + "get_user_cards\\.php", request -> {
            JsonObject user = user(server, request);
            if (user != null) {
                JsonArray cards = new JsonArray();
                for (JsonElement card : server.table("cards")) {
                    if (card.getAsJsonObject().get("userId").equals(user.get("userId"))) {
                        cards.add(card);
                    }
                }
                request.sendJson(cards);
            }
        });
        server.route("POST", PATH + "upload_card_data\\.php", request -> {
            JsonObject user = user(server, request);
            if (user != null) {
                int id = 0;
                for (JsonElement card : server.table("cards")) {
                    id = Math.max(id, card.getAsJsonObject().get("id").getAsInt());
                }
                JsonObject card = new JsonObject();
                card.addProperty("id", id + 1);
                card.add("userId", user.get("userId"));
                update(card, JsonParser.parseString(request.body()).getAsJsonObject());
                server.table("cards").add(card);
                JsonObject reply = new JsonObject();
                reply.addProperty("card_id", id + 1);
                request.sendJson(reply);
            }
        });
        server.route("POST", PATH + "update_card\\.php", request -> {
            JsonObject card = card(server, request);
            if (card != null) {
                update(card, JsonParser.parseString(request.body()).getAsJsonObject());
                request.sendJson(status("status", "updated"));
            }
        });
        server.route("POST", PATH + "upload_card_image\\.php", request -> {
            JsonObject card = card(server, request);
            if (card != null) {
                // Retrofit's multipart body: one file part, named front or back
                String side = request.file("front") != null ? "front" : "back";
                String key = card.get("id").getAsInt() + "/" + side;
                images.put(key, request.file(side).bytes);
                imageTypes.put(key, request.file(side).contentType);
                card.addProperty(side + "_image", "${server}/cardimages/" + key);
                request.sendJson(status("status", "posted"));
            }
        });
        server.route("GET", "/cardimages/(\\d+/(?:front|back))", request -> {
            byte[] image = images.get(request.group(1));
            request.send(image == null ? 404 : 200, image == null ? "text/plain" : imageTypes.get(request.group(1)),
                    image == null ? new byte[0] : image);
        });
        server.route("GET", PATH + "delete_card\\.php", request -> {
            JsonObject card = card(server, request);
            if (card != null) {
                server.table("cards").remove(card);
                request.sendJson(status("status", "deleted"));
            }
        });
    }

    /** The user of the request's Token, or null after answering 401. */
    private static JsonObject user(StubServer server, Request request) throws IOException {
        String token = request.header("Token");
        for (JsonElement user : server.table("users")) {
            if (token != null && token.equals(user.getAsJsonObject().get("token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        request.send(401, "application/json", status("error", "invalid token").toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** The user's card named by card_id, or null after answering 401 or 404. */
    private static JsonObject card(StubServer server, Request request) throws IOException {
        JsonObject user = user(server, request);
        if (user == null) {
            return null;
        }
        for (JsonElement card : server.table("cards")) {
            JsonObject row = card.getAsJsonObject();
            if (row.get("userId").equals(user.get("userId")) && row.get("id").getAsString().equals(request.param("card_id"))) {
                return row;
            }
        }
        request.send(404, "application/json", status("error", "no such card").toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /**
     * Copies the sent card's fields but its id. A photo path of the phone (not http) is left out:
     * the photo itself comes by upload_card_image.php.
     */
    private static void update(JsonObject card, JsonObject sent) {
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            boolean localPhoto = field.getKey().endsWith("_image") && !field.getValue().getAsString().startsWith("http");
            if (!field.getKey().equals("id") && !localPhoto) {
                card.add(field.getKey(), field.getValue());
            }
        }
    }

    private static JsonObject status(String name, String value) {
        JsonObject status = new JsonObject();
        status.addProperty(name, value);
        return status;
    }
}
