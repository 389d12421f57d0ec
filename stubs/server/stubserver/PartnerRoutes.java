package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Partner routes: vote_poi.php keeps each vote in table "votes" and adds it to the partner's
 * rating total and count (a newer modositva, so the next sync brings it); /language/translate/v2
 * stands in for Google's translation and gives the text back as it came.
 */
class PartnerRoutes {

    static void register(StubServer server) {
        server.route("GET", "/spormanomain/mobilapp/vote_poi\\.php", request -> {
            int poiId = request.intParam("poiId");
            double voteNum = Double.parseDouble(request.param("voteNum"));
            JsonObject vote = new JsonObject();
            vote.addProperty("email", request.param("email"));
            vote.addProperty("poiId", poiId);
            vote.addProperty("voteNum", voteNum);
            vote.addProperty("time", StubServer.now());
            server.table("votes").add(vote);
            for (JsonElement row : server.table("poi")) {
                JsonObject poi = row.getAsJsonObject();
                if (poi.get("id").getAsInt() == poiId) {
                    poi.addProperty("service_rate", poi.get("service_rate").getAsDouble() + voteNum);
                    poi.addProperty("service_rate_number", poi.get("service_rate_number").getAsInt() + 1);
                    poi.addProperty("modositva", StubServer.now());
                }
            }
            request.sendJson(new JsonPrimitive(1));
        });
        server.route("GET", "/language/translate/v2", request -> {
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", request.param("q"));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            request.sendJson(reply);
        });
    }
}
