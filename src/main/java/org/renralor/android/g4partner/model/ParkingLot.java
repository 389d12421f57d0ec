/*
 * An ORMLite row that adds its own columns to those it inherits from TraffiDataBase. It has
 * setters but no getters, so code fills it in to save or send it. The price is held as text, so
 * whatever the server or user gives is kept as it is.
 */
package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Parking lot row: synced from android_parkinglot_sync.php and sent by android_parkinglot_send.php.
 */
public class ParkingLot extends TraffiDataBase {
    @DatabaseField
    private String name;
    @DatabaseField
    private String price;
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lon;
    @DatabaseField
    private short mutat;
    @DatabaseField
    private String additionalInfo;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
