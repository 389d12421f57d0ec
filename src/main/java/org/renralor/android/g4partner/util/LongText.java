package org.renralor.android.g4partner.util;

import java.util.HashMap;
import java.util.Map;

/**
 * English names of the partner categories, keyed by their Hungarian name. Names not listed are
 * shown as they are.
 */
public class LongText {

    public static final Map<String, String> map = new HashMap<>();

    static {
        map.put("Étterem", "Restaurant");
        map.put("Kávézó", "Café");
        map.put("Szálloda", "Hotel");
        map.put("Autószerviz", "Car service");
        map.put("Benzinkút", "Petrol station");
        map.put("Gyógyszertár", "Pharmacy");
        map.put("Optika", "Optician");
        map.put("Fodrászat", "Hairdresser");
        map.put("Nemzeti Dohánybolt", "National tobacco shop");
        map.put("Parkoló", "Car park");
        map.put("Dohánybolt", "Tobacco shop");
    }
}
