package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Road routes: road alerts newer than mdate ("alerts"); android_traffi_bekuld.php turns a
 * report into a traffipax row (street from the nearest place), which is also a road alert, and
 * counts confirmations and removals of a reported row, hiding it once the removals outnumber the
 * confirmations; POI proposals are kept in "poiProposals"; the news is the last row of "news".
 */
class RoadRoutes {

    private static final String APP = "/spormanomain/mobilapp/";

    static void register(StubServer server) {
        server.route("GET", APP + "android_alert_sync\\.php", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement row : server.table("alerts")) {
                if (row.getAsJsonObject().get("modositva").getAsInt() > request.intParam("mdate")) {
                    rows.add(row);
                }
            }
            request.sendJson(rows);
        });
        server.route("GET", APP + "android_traffi_bekuld\\.php", request -> {
            JsonArray traffipax = server.table("traffipax");
            int now = StubServer.now();
            String action = request.param("action");
            if (action != null) {
                JsonObject row = null;
                for (JsonElement element : traffipax) {
                    if (element.getAsJsonObject().get("id").getAsInt() == request.intParam("id")) {
                        row = element.getAsJsonObject();
                    }
                }
                if (row == null) {
                    request.sendJson(new JsonPrimitive(-1));
                    return;
                }
                int count = (row.has(action) ? row.get(action).getAsInt() : 0) + 1;
                row.addProperty(action, count);
                int confirmed = row.has("megerosit") ? row.get("megerosit").getAsInt() : 0;
                int removed = row.has("torol") ? row.get("torol").getAsInt() : 0;
                if (removed > confirmed && row.get("mutat").getAsInt() != 0) {
                    row.addProperty("mutat", 0);
                    row.addProperty("modositva", Math.max(now, row.get("modositva").getAsInt() + 1));
                }
                request.sendJson(new JsonPrimitive(count));
                return;
            }
            double lat = Double.parseDouble(request.param("lat"));
            double lon = Double.parseDouble(request.param("lon"));
            JsonObject place = GeoRoutes.nearest(server.table("places"), lat, lon);
            int id = 0;
            for (JsonElement element : traffipax) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", id + 1);
            row.addProperty("traffikat", request.intParam("kat"));
            row.addProperty("lat", lat);
            row.addProperty("lon", lon);
            row.addProperty("kezdet", now);
            row.addProperty("lejarat", now + 2 * 3600);
            row.addProperty("utnev", place.has("route") ? place.get("route").getAsString().toLowerCase() : "");
            row.add("utca", place.get("formatted_address"));
            row.addProperty("traffi_limit", 0);
            row.addProperty("bekuldve", 1);
            row.addProperty("additional_info", request.param("addInfo"));
            row.addProperty("mutat", 1);
            row.addProperty("hozzaadva", now);
            row.addProperty("modositva", now);
            row.addProperty("email", request.param("email"));
            traffipax.add(row);
            server.table("alerts").add(row);
            request.sendJson(row.get("id"));
        });
        server.route("POST", APP + "android_poi_bekuld\\.php", request -> {
            JsonObject poi = JsonParser.parseString(request.body()).getAsJsonObject();
            poi.addProperty("email", request.param("email"));
            server.table("poiProposals").add(poi);
            request.sendJson(new JsonPrimitive(server.table("poiProposals").size()));
        });
        server.route("GET", APP + "android_news_sync\\.php", request -> {
            JsonArray news = server.table("news");
            request.sendJson(news.get(news.size() - 1));
        });
    }
}
