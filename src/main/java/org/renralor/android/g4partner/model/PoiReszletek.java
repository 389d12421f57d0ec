package org.renralor.android.g4partner.model;

import android.os.Parcel;

/**
 * A partner row of the poireszletek table: the Poi fields plus the distance in metres that the
 * queries compute for the current location. The distance is not stored.
 */
public class PoiReszletek extends Poi {

    private int distance;

    public PoiReszletek() {
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(distance);
    }

    protected PoiReszletek(Parcel in) {
        super(in);
        distance = in.readInt();
    }

    public static final Creator<PoiReszletek> CREATOR = new Creator<PoiReszletek>() {
        public PoiReszletek createFromParcel(Parcel in) {
            return new PoiReszletek(in);
        }

        public PoiReszletek[] newArray(int size) {
            return new PoiReszletek[size];
        }
    };
}
