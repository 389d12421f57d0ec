package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Catalogue sync: android_{type}_sync.php returns the rows of table {type} whose
 * modositva is newer than mdate.
 */
class SyncRoutes {

    static void register(StubServer server) {
        server.route("GET", "/spormanomain/mobilapp/android_(poikat|traffikat|poi|traffipax|parkinglot|varos)_sync\\.php", request -> {
            int mdate = request.intParam("mdate");
            JsonArray rows = new JsonArray();
            for (JsonElement row : server.table(request.group(1))) {
                if (row.getAsJsonObject().get("modositva").getAsInt() > mdate) {
                    rows.add(row);
                }
            }
            request.sendJson(rows);
        });
    }
}
