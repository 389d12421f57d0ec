/*
 * Wraps the inherited record in a Parcelable that also carries a previous distance, an int alert
 * value and a Location, so the whole object can pass between Android components. writeToParcel and
 * the private parcel constructor handle the inherited fields first and the three added fields
 * after them. CREATOR calls that constructor when a parcel is unpacked.
 */
package org.renralor.android.g4partner.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class TraffipaxDistance extends Traffipax implements Parcelable {
    private double prevDistance;
    private int alerted;
    private Location location;

    /**
     * Lets Android rebuild single instances, and arrays of them, from a parcel.
     */
    public static final Creator<TraffipaxDistance> CREATOR = new Creator<TraffipaxDistance>() {
        public TraffipaxDistance createFromParcel(Parcel source) {
            return new TraffipaxDistance(source);
        }
        public TraffipaxDistance[] newArray(int size) {
            return new TraffipaxDistance[size];
        }
    };
    /**
     * A new instance starts with alerted at 0. By field default, prevDistance is 0.0 and location
     * is null.
     */
    public TraffipaxDistance() {
        alerted = 0;
    }
    /**
     * Reads the fields in the same order that writeToParcel writes them (the inherited fields,
     * then double, int, Location). Changing one order without the other misreads the parcel.
     */
    private TraffipaxDistance(Parcel in) {
        super(in);
        this.prevDistance = in.readDouble();
        this.alerted = in.readInt();
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    public double getPrevDistance() {
        return prevDistance;
    }

    public void setPrevDistance(double distance) {
        this.prevDistance = distance;
    }

    public int getAlerted() {
        return alerted;
    }

    public void setAlerted(int alerted) {
        this.alerted = alerted;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(prevDistance);
        dest.writeInt(alerted);
        // A null location is written as a null marker and read back as null.
        dest.writeParcelable(location,0);
    }
}
