/*
 * Forms the abstract base for point-of-interest records, holding location, contact fields,
 * discount text and a card-type marker string. ORMLite stores them and they are passed as
 * Parcelables. Several getters normalise their field in place, trimming it and turning null or the
 * literal text "null" into "", so afterwards the raw getter returns the cleaned value too. The
 * discount helpers hide zero or placeholder values. The card-type string is read by substring
 * markers to build logo lists and to match a filter selection. Parcelling writes the inherited
 * fields first and then these fields in a fixed order that the parcel constructor mirrors.
 */
package org.renralor.android.g4partner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class Poi extends TraffiDataBase implements Parcelable {
    @DatabaseField
    private int Partner_azonosito;
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lon;
    @DatabaseField
    private int poikat;
    @DatabaseField
    private short mutat;
    @DatabaseField
    private String cim;
    @DatabaseField
    private String leiras;
    @DatabaseField
    private int lejarat;
    @DatabaseField
    private short bekuldve;
    /**
     * Strings set to "" here start empty on a new instance, but setters, the database or a parcel
     * can still put null in them, which is why the normalising getters check for null.
     */
    @DatabaseField
    private String service_title = "";
    @DatabaseField
    private String service_open;
    @DatabaseField
    private String service_address = "";
    @DatabaseField
    private String service_phone = "";
    @DatabaseField
    private String service_phone2 = "";
    @DatabaseField
    private String service_email = "";
    @DatabaseField
    private String service_web = "";
    @DatabaseField
    private String service_image_1 = "";
    @DatabaseField
    private String city = "";
    @DatabaseField
    private int city_id;
    @DatabaseField
    private String azonkedv = "";
    @DatabaseField
    private String klubkedv = "";
    @DatabaseField
    private String kiemelt = "";
    @DatabaseField
    private String service_description = "";
    @DatabaseField
    private int service_sum_visited;
    @DatabaseField
    private float service_rate;
    @DatabaseField
    private int service_rate_number;
    @DatabaseField
    private String akcio;
    /**
     * In JSON this key is capitalised as Kartyatipus, unlike the field.
     */
    @SerializedName("Kartyatipus")
    @DatabaseField
    private String kartyatipus;

    public Poi() {
    }

    /**
     * Returns null for a null value, for an empty string after trimming, or for the literal text
     * "null"; otherwise it returns the trimmed URL, so " a.jpg " becomes "a.jpg".
     */
    public static String formatImageUrl(String url) {
        if (url == null)
            return null;
        url = url.trim();
        if (url.equals("") || url.equals("null"))
            return null;

        return url;
    }

    /**
     * The images are separated by "|", which must be escaped in the regex. "a|b" gives two
     * entries, and "" or null gives one empty entry.
     */
    public String[] getImages() {
        return (service_image_1 == null ? "" : service_image_1).split("\\|");
    }

    /**
     * Cleans city and service_address in place, then joins them. With city "Szeged" and address
     * "Fo u. 1" it returns "Szeged, Fo u. 1". With an empty address it returns "Szeged", and when
     * both are empty it returns "".
     */
    public String getAddress() {
        if (city == null)
            city = "";
        city = city.trim();
        if (city.equals("null"))
            city = "";
        if (service_address == null)
            service_address = "";
        service_address = service_address.trim();
        if (service_address.equals("null"))
            service_address = "";
        return service_address.length() == 0 ? city
                : city.length() == 0 ? service_address
                : city + ", " + service_address;
    }

    /**
     * Uses the same in-place cleanup as the getters below it: it trims, turns null or "null" into
     * "", stores the result back and returns it. The plain getService_* getters return the raw
     * field unchanged until one of these has run.
     */
    public String getTel() {
        if (service_phone == null)
            service_phone = "";
        service_phone = service_phone.trim();
        if (service_phone.equals("null"))
            service_phone = "";
        return service_phone;
    }

    public String getTel2() {
        if (service_phone2 == null)
            service_phone2 = "";
        service_phone2 = service_phone2.trim();
        if (service_phone2.equals("null"))
            service_phone2 = "";
        return service_phone2;
    }

    public String getEmail() {
        if (service_email == null)
            service_email = "";
        service_email = service_email.trim();
        if (service_email.equals("null"))
            service_email = "";
        return service_email;
    }

    /**
     * getService_open returns the stored value untouched, while this method gives the cleaned
     * form.
     */
    public String getOpen() {
        if (service_open == null)
            service_open = "";
        service_open = service_open.trim();
        if (service_open.equals("null"))
            service_open = "";
        return service_open;
    }

    public String getAkcio() {
        if (akcio == null)
            akcio = "";
        akcio = akcio.trim();
        if (akcio.equals("null"))
            akcio = "";
        return akcio;
    }

    public void setAkcio(String akcio) {
        this.akcio = akcio;
    }

    /**
     * Returns "" for null, blank, "null" or "N/A", and also when the digits and dots left in the
     * text parse to the int 0. Otherwise it returns the trimmed original. "0%" becomes "0", parses
     * to 0 and gives "". "10%" becomes "10" and gives back "10%". "0.5" fails parseInt, which is
     * caught, so "0.5" is kept.
     */
    public String azonnaliKedvezmeny() {
        if (azonkedv == null)
            return "";
        // Stores the trimmed value back, so getAzonkedv returns the trimmed text after this has
        // run.
        azonkedv = azonkedv.trim();
        if (azonkedv.equals("") || azonkedv.equals("null") || azonkedv.equals("N/A"))
            return "";
        try {
            String value = azonkedv.replaceAll("[^\\d.]", "");
            int val = Integer.parseInt(value);
            if (val == 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return azonkedv;
    }

    /**
     * Applies the same rule as azonnaliKedvezmeny to the club discount text, trimming it in place
     * as well.
     */
    public String klubKedvezmeny() {
        if (klubkedv == null)
            return "";
        klubkedv = klubkedv.trim();
        if (klubkedv.equals("") || klubkedv.equals("null") || klubkedv.equals("N/A"))
            return "";
        try {
            String value = klubkedv.replaceAll("[^\\d.]", "");
            int val = Integer.parseInt(value);
            if (val == 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return klubkedv;
    }

    /**
     * Adds one logo URL for each marker "|1" to "|6" that the string contains, always in marker
     * order. "|5|1" gives the first URL and then the fifth. A null value gives an empty list.
     */
    public List<String> getKartyatipusList() {
        List<String> list = new ArrayList<>();
        if (kartyatipus != null) {
            if (kartyatipus.contains("|1"))
                list.add("https://www.partner-cards.example/img/kategoriak/EDC/edclogo.png");
            if (kartyatipus.contains("|2"))
                list.add("https://www.partner-cards.example/img/kategoriak/EVDSZ/logo.jpg");
            if (kartyatipus.contains("|3"))
                list.add("https://www.partner-cards.example/img/kategoriak/Forensis/logo.jpg");
            if (kartyatipus.contains("|4"))
                list.add("https://www.partner-cards.example/img/kategoriak/Lyoness/logo.jpg");
            if (kartyatipus.contains("|5"))
                list.add("https://www.partner-cards.example/img/kategoriak/G4/logo.png");
            if (kartyatipus.contains("|6"))
                list.add("https://www.partner-cards.example/img/kategoriak/Hungarycard/logo.jpg");
        }
        return list;
    }

    /**
     * selection needs at least five entries, and each one is only read if the checks before it are
     * false. Index 0 matches "|1", 1 matches "|2", 2 matches "|5", 3 matches "|6", and 4 matches a
     * record with no card type (null or ""). Markers "|3" and "|4" cannot be selected.
     * {false,false,true,false,false} against "|1|5" gives true.
     */
    public boolean hasSelectedCard(boolean[] selection) {
        return (selection[0] && kartyatipus != null && kartyatipus.contains("|1"))
                || (selection[1] && kartyatipus != null && kartyatipus.contains("|2"))
                || (selection[2] && kartyatipus != null && kartyatipus.contains("|5"))
                || (selection[3] && kartyatipus != null && kartyatipus.contains("|6"))
                || (selection[4] && (kartyatipus == null || kartyatipus.equals("")));
    }

    /**
     * Treats city_id 0, which is also the value when it was never set, as a web shop.
     */
    public boolean isWebShop() {
        return city_id == 0;
    }

    public int getPartner_azonosito() {
        return Partner_azonosito;
    }

    public void setPartner_azonosito(int partner_azonosito) {
        Partner_azonosito = partner_azonosito;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getPoikat() {
        return poikat;
    }

    public void setPoikat(int poikat) {
        this.poikat = poikat;
    }

    public short getMutat() {
        return mutat;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }

    public String getCim() {
        return cim;
    }

    public void setCim(String cim) {
        this.cim = cim;
    }

    public String getLeiras() {
        return leiras;
    }

    public void setLeiras(String leiras) {
        this.leiras = leiras;
    }

    public int getLejarat() {
        return lejarat;
    }

    public void setLejarat(int lejarat) {
        this.lejarat = lejarat;
    }

    public short getBekuldve() {
        return bekuldve;
    }

    public void setBekuldve(short bekuldve) {
        this.bekuldve = bekuldve;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public String getService_open() {
        return service_open;
    }

    public void setService_open(String service_open) {
        this.service_open = service_open;
    }

    public String getService_address() {
        return service_address;
    }

    public void setService_address(String service_address) {
        this.service_address = service_address;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getService_phone2() {
        return service_phone2;
    }

    public void setService_phone2(String service_phone2) {
        this.service_phone2 = service_phone2;
    }

    public String getService_email() {
        return service_email;
    }

    public void setService_email(String service_email) {
        this.service_email = service_email;
    }

    public String getService_web() {
        return service_web;
    }

    public void setService_web(String service_web) {
        this.service_web = service_web;
    }

    public String getService_image_1() {
        return service_image_1;
    }

    public void setService_image_1(String service_image_1) {
        this.service_image_1 = service_image_1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getAzonkedv() {
        return azonkedv;
    }

    public void setAzonkedv(String azonkedv) {
        this.azonkedv = azonkedv;
    }

    public String getKlubkedv() {
        return klubkedv;
    }

    public void setKlubkedv(String klubkedv) {
        this.klubkedv = klubkedv;
    }

    public String getKiemelt() {
        return kiemelt;
    }

    public void setKiemelt(String kiemelt) {
        this.kiemelt = kiemelt;
    }

    public String getService_description() {
        return service_description;
    }

    public void setService_description(String service_description) {
        this.service_description = service_description;
    }

    public int getService_sum_visited() {
        return service_sum_visited;
    }

    public void setService_sum_visited(int service_sum_visited) {
        this.service_sum_visited = service_sum_visited;
    }

    public float getService_rate() {
        return service_rate;
    }

    public void setService_rate(float service_rate) {
        this.service_rate = service_rate;
    }

    public int getService_rate_number() {
        return service_rate_number;
    }

    public void setService_rate_number(int service_rate_number) {
        this.service_rate_number = service_rate_number;
    }

    public String getKartyatipus() {
        return kartyatipus;
    }

    public void setKartyatipus(String kartyatipus) {
        this.kartyatipus = kartyatipus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited fields first, then writes each short as an int. The order must match
     * the parcel constructor field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(Partner_azonosito);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(poikat);
        dest.writeInt(mutat);
        dest.writeString(cim);
        dest.writeString(leiras);
        dest.writeInt(lejarat);
        dest.writeInt(bekuldve);
        dest.writeString(service_title);
        dest.writeString(service_open);
        dest.writeString(service_address);
        dest.writeString(service_phone);
        dest.writeString(service_phone2);
        dest.writeString(service_email);
        dest.writeString(service_web);
        dest.writeString(service_image_1);
        dest.writeString(city);
        dest.writeInt(city_id);
        dest.writeString(azonkedv);
        dest.writeString(klubkedv);
        dest.writeString(kiemelt);
        dest.writeString(service_description);
        dest.writeInt(service_sum_visited);
        dest.writeFloat(service_rate);
        dest.writeInt(service_rate_number);
        dest.writeString(akcio);
        dest.writeString(kartyatipus);
    }

    /**
     * Poi is abstract and declares no CREATOR, so a concrete subclass has to supply one that leads
     * to this constructor. The read order here mirrors writeToParcel, with the shorts narrowed
     * back from int.
     */
    protected Poi(Parcel in) {
        super(in);
        Partner_azonosito = in.readInt();
        lat = in.readDouble();
        lon = in.readDouble();
        poikat = in.readInt();
        mutat = (short) in.readInt();
        cim = in.readString();
        leiras = in.readString();
        lejarat = in.readInt();
        bekuldve = (short) in.readInt();
        service_title = in.readString();
        service_open = in.readString();
        service_address = in.readString();
        service_phone = in.readString();
        service_phone2 = in.readString();
        service_email = in.readString();
        service_web = in.readString();
        service_image_1 = in.readString();
        city = in.readString();
        city_id = in.readInt();
        azonkedv = in.readString();
        klubkedv = in.readString();
        kiemelt = in.readString();
        service_description = in.readString();
        service_sum_visited = in.readInt();
        service_rate = in.readFloat();
        service_rate_number = in.readInt();
        akcio = in.readString();
        kartyatipus = in.readString();
    }

}
