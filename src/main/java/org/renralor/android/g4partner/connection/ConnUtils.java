/*
 * Keeps the server address in one static field and builds everything that talks to the server from
 * it. Each call to getRestEndpointInterface makes a new Retrofit client on the current address,
 * and the data-update, translation and parking getters return that same kind of client.
 * getCardLoaderPicasso builds one Picasso on its first call and keeps it. The application context
 * is used so the kept Picasso does not hold an activity.
 */
package org.renralor.android.g4partner.connection;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.RestAdapter;

/**
 * The one setting of the server address, and the REST clients and card image loader built on it.
 */
public class ConnUtils {

    /**
     * Clients built before setServerUrl keep the address they were built with, while the Picasso
     * downloader reads this field on each request.
     */
    private static String serverUrl = "http://localhost:8080";
    private static Picasso cardLoaderPicasso;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static RestEndpointInterface getRestEndpointInterface() {
        return new RestAdapter.Builder().setEndpoint(serverUrl).build().create(RestEndpointInterface.class);
    }

    public static RestEndpointInterface getRestEndpointInterfaceDataUpdate() {
        return getRestEndpointInterface();
    }

    public static RestEndpointInterface getRestEndpointInterfaceForTranslation() {
        return getRestEndpointInterface();
    }

    public static RestEndpointInterface getRestEndpointInterfaceParking() {
        return getRestEndpointInterface();
    }

    /**
     * One shared Picasso for card images. Requests to the server carry the user's Token header,
     * as the card endpoints do.
     */
    public static Picasso getCardLoaderPicasso(Context context) {
        if (cardLoaderPicasso == null) {
            final Context appContext = context.getApplicationContext();
            cardLoaderPicasso = new Picasso.Builder(appContext).downloader(new UrlConnectionDownloader(appContext) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    HttpURLConnection connection = super.openConnection(uri);
                    // Prefix match against the current address, so image URLs on other hosts get
                    // no Token; the token is read from the preferences per request, so a new login
                    // takes effect without rebuilding Picasso.
                    if (uri.toString().startsWith(serverUrl)) {
                        connection.setRequestProperty("Token", new PrefsSaveUtil(appContext).getToken());
                    }
                    return connection;
                }
            }).build();
        }
        return cardLoaderPicasso;
    }
}
