package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.Normalizer;

/**
 * Street parking zones: search_parking_zones returns the rows of table "zones" (city, zoneId,
 * fee, timetable, color, geometry) whose city holds the search text, accents and case aside.
 */
class ParkingRoutes {

    static void register(StubServer server) {
        server.route("GET", "/parking_purchases/search_parking_zones", request -> {
            String search = plain(request.param("search"));
            JsonArray zones = new JsonArray();
            for (JsonElement zone : server.table("zones")) {
                if (!search.isEmpty() && plain(zone.getAsJsonObject().get("city").getAsString()).contains(search)) {
                    zones.add(zone);
                }
            }
            request.sendJson(zones);
        });
    }

    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
