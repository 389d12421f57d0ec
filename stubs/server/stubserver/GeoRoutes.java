/*
 * Answers geocoding and autocomplete requests from the shared "places" table. nearest() ranks
 * places by squared distance in degrees, with longitude scaled by the cosine of the asked
 * latitude, and matching() compares accent-free, lowercase text.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;

/**
 * Google's geocoding and places-autocomplete web services, replaced: names and points are looked
 * up in the "places" table (formatted_address, lat, lng, locality, route, street_number where the
 * place is in a town). Reverse geocoding gives the nearest place; forward geocoding and
 * autocomplete the places whose address holds the text, accents and case aside.
 */
class GeoRoutes {

    static void register(StubServer server) {
        server.route("GET", "/maps/api/geocode/json", request -> {
            JsonArray results = new JsonArray();
            String latlng = request.param("latlng");
            if (latlng != null) {
                String[] point = latlng.split(",");
                // Only the single nearest place is returned, whereas Google's reverse geocoding
                // usually lists several results.
                JsonObject nearest = nearest(server.table("places"), Double.parseDouble(point[0]), Double.parseDouble(point[1]));
                if (nearest != null) {
                    results.add(geocode(nearest));
                }
            } else {
                for (JsonElement place : matching(server.table("places"), request.param("address"))) {
                    results.add(geocode(place.getAsJsonObject()));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            reply.add("results", results);
            request.sendJson(reply);
        });
        server.route("GET", "/maps/api/place/autocomplete/json", request -> {
            JsonArray predictions = new JsonArray();
            for (JsonElement place : matching(server.table("places"), request.param("input"))) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place.getAsJsonObject().get("formatted_address").getAsString());
                predictions.add(prediction);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            reply.add("predictions", predictions);
            request.sendJson(reply);
        });
    }

    static JsonObject nearest(JsonArray places, double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        return nearest;
    }

    private static JsonArray matching(JsonArray places, String text) {
        JsonArray found = new JsonArray();
        String wanted = plain(text == null ? "" : text);
        for (JsonElement place : places) {
            if (!wanted.isEmpty() && plain(place.getAsJsonObject().get("formatted_address").getAsString()).contains(wanted)) {
                found.add(place);
            }
        }
        return found;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** One result in the Geocoding API's shape. */
    private static JsonObject geocode(JsonObject place) {
        // Results here carry only formatted_address, geometry.location and address_components,
        // unlike Google's Geocoding API, which also gives place_id, types and more geometry.
        JsonArray components = new JsonArray();
        for (String type : new String[]{"street_number", "route", "locality"}) {
            if (place.has(type)) {
                JsonObject component = new JsonObject();
                component.addProperty("long_name", place.get(type).getAsString());
                component.addProperty("short_name", place.get(type).getAsString());
                JsonArray types = new JsonArray();
                types.add(type);
                component.add("types", types);
                components.add(component);
            }
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("formatted_address", place.get("formatted_address"));
        result.add("geometry", geometry);
        result.add("address_components", components);
        return result;
    }
}
