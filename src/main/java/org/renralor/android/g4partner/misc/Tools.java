package org.renralor.android.g4partner.misc;

import java.text.Normalizer;

public class Tools {

    /**
     * Strips the accents and keeps the case: "Üllői út" becomes "Ulloi ut". Null gives "".
     */
    public static String removeAccent(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
