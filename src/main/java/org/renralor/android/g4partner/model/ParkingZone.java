/*
 * Holds one zone record with text fields, a show flag and a packed coordinate string, stored by
 * ORMLite through the inherited id columns and passed between components as a Parcelable.
 * parseCoordinates turns the packed string into Location objects on first use and keeps them in a
 * field that is not stored in the database. Parcel writing and reading must keep the same field
 * order, and the parsed list travels in the parcel along with the raw string.
 */
package org.renralor.android.g4partner.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ParkingZone extends TraffiDataBase implements Parcelable {

    @DatabaseField
    private String price;
    @DatabaseField
    private String zoneId;
    @DatabaseField
    private String zoneColor;
    @DatabaseField
    private String additionalInfo;
    @DatabaseField
    private String allowedParkingTime;
    /**
     * Kept as a short in the database and written to the parcel as an int, then cast back on read.
     */
    @DatabaseField
    private short mutat;
    /**
     * Holds pairs in the form lat/lon joined by '!', for example "47.5/19.0!47.6/19.1".
     */
    @DatabaseField
    private String coordinates;
    /**
     * Has no DatabaseField, so ORMLite never stores it; it only caches the result of
     * parseCoordinates.
     */
    private List<Location> parsedCoordinates;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneColor() {
        return zoneColor;
    }

    public void setZoneColor(String zoneColor) {
        this.zoneColor = zoneColor;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getAllowedParkingTime() {
        return allowedParkingTime;
    }

    public void setAllowedParkingTime(String allowedParkingTime) {
        this.allowedParkingTime = allowedParkingTime;
    }

    public short getMutat() {
        return mutat;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Parses only on the first call and reuses that list afterwards, so a later setCoordinates
     * does not change what this returns. A null string yields a cached empty list. For
     * "47.5/19.0!47.6/19.1" it returns two Locations, with latitude 47.5 and longitude 19.0 first.
     * A pair with no '/' or with a non-number throws.
     */
    public List<Location> parseCoordinates() {
        if (parsedCoordinates == null) {
            parsedCoordinates = new ArrayList<>();
            if (coordinates != null) {
                String[] strings = coordinates.split("!");
                for (String s : strings) {
                    String[] c = s.split("/");
                    // Uses the raw pair text, such as "47.5/19.0", as the Location provider name.
                    Location loc = new Location(s);
                    loc.setLatitude(Double.parseDouble(c[0]));
                    loc.setLongitude(Double.parseDouble(c[1]));
                    parsedCoordinates.add(loc);
                }
            }
        }
        return parsedCoordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(zoneId);
        dest.writeString(zoneColor);
        dest.writeString(additionalInfo);
        dest.writeString(allowedParkingTime);
        dest.writeInt(mutat);
        dest.writeString(coordinates);
        // If the list was never built, writeTypedList records null and the reader gets null back,
        // so parseCoordinates will build it again on demand.
        dest.writeTypedList(parsedCoordinates);
    }

    /**
     * ORMLite needs a no-argument constructor, and one has to be written out here because the
     * parcel constructor is declared.
     */
    public ParkingZone() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them, and any change to one method
     * must be mirrored in the other.
     */
    private ParkingZone(Parcel in) {
        price = in.readString();
        zoneId = in.readString();
        zoneColor = in.readString();
        additionalInfo = in.readString();
        allowedParkingTime = in.readString();
        mutat = (short) in.readInt();
        coordinates = in.readString();
        parsedCoordinates = in.createTypedArrayList(Location.CREATOR);
    }

    public static final Parcelable.Creator<ParkingZone> CREATOR = new Parcelable.Creator<ParkingZone>() {
        public ParkingZone createFromParcel(Parcel in) {
            return new ParkingZone(in);
        }

        public ParkingZone[] newArray(int size) {
            return new ParkingZone[size];
        }
    };
}
