/*
 * Static helpers: turn a Retrofit response body into a String, and give the default locale's
 * language code.
 */
package org.renralor.android.g4partner.util;

import java.util.Locale;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class Utils {
    public static String getStringByResponse(Response response) {
        return new String(((TypedByteArray) response.getBody()).getBytes());
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
