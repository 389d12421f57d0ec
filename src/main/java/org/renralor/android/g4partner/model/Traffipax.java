/*
 * Holds one map point record with a position, two int time-like fields, a limit, a category id and
 * street text. ORMLite stores it through the inherited id, and it is passed as a Parcelable.
 * getPosition turns the stored lat/lon into a Maps LatLng. writeToParcel and the protected parcel
 * constructor must keep the same field order.
 */
package org.renralor.android.g4partner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;

public class Traffipax extends TraffiDataBase implements Parcelable {
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lon;
    @DatabaseField
    private int lejarat;
    /**
     * Like bekuldve, this is a short that is written to the parcel as an int and cast back on
     * read.
     */
    @DatabaseField
    private short mutat;
    @DatabaseField
    private int traffi_limit;
    /**
     * Stores a numeric category id, not a category object.
     */
    @DatabaseField
    private int traffikat;
    @DatabaseField
    private short bekuldve;
    @DatabaseField
    private int kezdet;
    @DatabaseField
    private String utnev;
    @DatabaseField
    private String utca;
    @DatabaseField
    private String additional_info;

    /**
     * ORMLite builds instances through this no-argument constructor.
     */
    public Traffipax() {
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

    public int getLejarat() {
        return lejarat;
    }

    public void setLejarat(int lejarat) {
        this.lejarat = lejarat;
    }

    public short getMutat() {
        return mutat;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }

    public int getTraffi_limit() {
        return traffi_limit;
    }

    public void setTraffi_limit(int traffi_limit) {
        this.traffi_limit = traffi_limit;
    }

    public int getTraffikat() {
        return traffikat;
    }

    public void setTraffikat(int traffikat) {
        this.traffikat = traffikat;
    }

    public short getBekuldve() {
        return bekuldve;
    }

    public void setBekuldve(short bekuldve) {
        this.bekuldve = bekuldve;
    }

    public int getKezdet() {
        return kezdet;
    }

    public void setKezdet(int kezdet) {
        this.kezdet = kezdet;
    }

    public String getUtnev() {
        return utnev;
    }

    public void setUtnev(String utnev) {
        this.utnev = utnev;
    }

    public String getUtca() {
        return utca;
    }

    public void setUtca(String utca) {
        this.utca = utca;
    }

    public String getAdditional_info() {
        return additional_info;
    }

    public void setAdditional_info(String additional_info) {
        this.additional_info = additional_info;
    }

    /**
     * Builds a new LatLng on each call, and LatLng clamps the latitude to -90..90 and wraps the
     * longitude into -180..180.
     */
    public LatLng getPosition() {
        return new LatLng(getLat(), getLon());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited ints before the fields of this class. Any field that is added has to go
     * into the constructor below at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(lejarat);
        dest.writeInt(mutat);
        dest.writeInt(traffi_limit);
        dest.writeInt(traffikat);
        dest.writeInt(bekuldve);
        dest.writeInt(kezdet);
        dest.writeString(utnev);
        dest.writeString(utca);
        dest.writeString(additional_info);
    }

    /**
     * Reads the inherited ints, then two doubles, six ints and three strings, in the order they
     * were written.
     */
    protected Traffipax(Parcel in) {
        super(in);
        lat = in.readDouble();
        lon = in.readDouble();
        lejarat = in.readInt();
        mutat = (short) in.readInt();
        traffi_limit = in.readInt();
        traffikat = in.readInt();
        bekuldve = (short) in.readInt();
        kezdet = in.readInt();
        utnev = in.readString();
        utca = in.readString();
        additional_info = in.readString();
    }
}
