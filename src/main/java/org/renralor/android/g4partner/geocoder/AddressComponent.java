package org.renralor.android.g4partner.geocoder;

import java.util.List;

/**
 * A part of an address, with types such as "locality", "route" or "street_number".
 */
public class AddressComponent {
    private String long_name;
    private String short_name;
    private List<String> types;

    public String getLong_name() {
        return long_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public List<String> getTypes() {
        return types;
    }
}
