/*
 * Sorts all banners by squared distance in degrees from lat/lon, with longitude scaled by
 * cos(lat), and returns every one of them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Home screen banners: android_banner_sync_new.php returns the rows of table "banners",
 * nearest to lat/lon first.
 */
class HomeRoutes {

    static void register(StubServer server) {
        server.route("GET", "/spormanomain/mobilapp/android_banner_sync_new\\.php", request -> {
            double lat = Double.parseDouble(request.param("lat"));
            double lon = Double.parseDouble(request.param("lon"));
            List<JsonObject> banners = new ArrayList<>();
            for (JsonElement banner : server.table("banners")) {
                banners.add(banner.getAsJsonObject());
            }
            banners.sort(Comparator.comparingDouble(banner -> {
                double dLat = banner.get("lat").getAsDouble() - lat;
                double dLon = (banner.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
                return dLat * dLat + dLon * dLon;
            }));
            JsonArray reply = new JsonArray();
            banners.forEach(reply::add);
            request.sendJson(reply);
        });
    }
}
