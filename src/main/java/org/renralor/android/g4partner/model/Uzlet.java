/*
 * Holds one shop listing in public fields, with getters that tidy the text values for display.
 * Most getters treat null, surrounding whitespace and the literal text "null" as empty. They store
 * the tidied value back into the field, so calling a getter changes the object. The discount
 * getters also hide "N/A" and values whose digits read as zero. getAddress joins city and street
 * into one line.
 */
package org.renralor.android.g4partner.model;

public class Uzlet {
    public int id = 0;
    public int cat_id;
    public int city_id;
    public String service_title = "";
    public String service_address = "";
    public String service_phone = "";
    public String service_phone2 = "";
    public String service_email = "";
    public String service_web = "";
    public String service_image_1 = "";
    public double service_lat;
    public double service_lon;
    public String service_open;
    public String city = "";
    public String azonkedv = "";
    public String klubkedv = "";
    public float service_rate;
    public String kiemelt = "";
    public String service_description = "";
    public int service_rate_number;
    public String akcio;
    public int service_sum_visited;
    public int datum = 0;

    /**
     * Splits the pipe-separated image list: "a.jpg|b.jpg" gives two names, and an empty field
     * gives one empty string.
     */
    public String[] getImages() {
        return service_image_1.split("\\|");
    }

    /**
     * Returns null, not an empty string, for null, blank or "null" input. Anything else comes back
     * trimmed.
     */
    public static String formatImageUrl(String imageUrl) {
        if(imageUrl == null) return null;
        imageUrl = imageUrl.trim();
        if (imageUrl.equals("") || imageUrl.equals("null")) return null;
        return imageUrl;
    }

    /**
     * Both parts are normalized in place first. City "A" with address "B" gives "A, B". If either
     * part is empty, only the other is returned, so both empty gives "".
     */
    public String getAddress() {
        String address;
        if(city == null) city = "";
        city = city.trim();
        if (city.equals("null")) city = "";
        if(service_address == null) service_address = "";
        service_address = service_address.trim();
        if (service_address.equals("null")) service_address = "";
        if(service_address.length() == 0 )
            address = city;
        else
            if(city.length() == 0 )
                address =  service_address;
            else
                address = city +", "+service_address;

        return address;
    }

    public String getTel() {
        if(service_phone == null) service_phone = "";
        service_phone = service_phone.trim();
        if (service_phone.equals("null")) service_phone = "";
        return service_phone;
    }

    public String getTel2() {
        if(service_phone2 == null) service_phone2 = "";
        service_phone2 = service_phone2.trim();
        if (service_phone2.equals("null")) service_phone2 = "";
        return service_phone2;
    }

    public String getEmail() {
        if(service_email == null) service_email = "";
        service_email = service_email.trim();
        if (service_email.equals("null")) service_email = "";
        return service_email;
    }

    public String getOpen() {
        if(service_open == null) service_open = "";
        service_open = service_open.trim();
        if (service_open.equals("null")) service_open = "";
        return service_open;
    }

    public String getAkcio() {
        if(akcio == null) akcio = "";
        akcio = akcio.trim();
        if (akcio.equals("null")) akcio = "";
        return akcio;
    }

    /**
     * Keeps only digits and dots before parsing. "0%" becomes 0 and is hidden, while "10%" is
     * returned as written. "5.5%" fails parseInt, so the exception is swallowed and the text is
     * returned unchanged. A null field returns "" without being overwritten.
     */
    public String azonnaliKedvezmeny() {
        if (azonkedv == null) return "";
        azonkedv = azonkedv.trim();
        if (azonkedv.equals("") || azonkedv.equals("null") || azonkedv.equals("N/A"))
            return "";
        try {
            String value = azonkedv.replaceAll("[^\\d.]", "");
            int val = Integer.parseInt(value);
            if (val == 0) return "";
        } catch (Exception e) {
        }
        return azonkedv;
    }

    /**
     * Follows the same rules as azonnaliKedvezmeny, applied to klubkedv.
     */
    public String klubKedvezmeny() {
        if (klubkedv == null) return "";
        klubkedv = klubkedv.trim();
        if (klubkedv.equals("") || klubkedv.equals("null") || klubkedv.equals("N/A"))
            return "";
        try {
            String value = klubkedv.replaceAll("[^\\d.]", "");
            int val = Integer.parseInt(value);
            if (val == 0) return "";
        } catch (Exception e) {
        }
        return klubkedv;
    }

    /**
     * city_id defaults to 0, so a record whose city id was never set also counts as a web shop.
     */
    public boolean isWebShop() {
        return city_id == 0;
    }
}
