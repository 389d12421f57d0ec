package org.renralor.android.g4partner.misc;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.geocoder.GeocodeResponse;

/**
 * Address to coordinates through the geocoding service (Google Geocoding JSON) on the server.
 * Blocking: call it off the UI thread.
 */
public class Geocoder {

    public GeocodeResponse getLocation(String address) throws IOException {
        return query("address=" + URLEncoder.encode(address, "UTF-8"));
    }

    static GeocodeResponse query(String query) throws IOException {
        URL url = new URL(ConnUtils.getServerUrl() + "/maps/api/geocode/json?language=hu&" + query);
        try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, GeocodeResponse.class);
        }
    }
}
