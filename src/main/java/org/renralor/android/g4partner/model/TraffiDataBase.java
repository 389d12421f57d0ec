/*
 * Forms the shared base for these records: an id that is used as the database key and two int
 * fields, written to and read from a Parcel. Subclasses call super.writeToParcel and super(in)
 * first, so the three ints lead every subclass parcel.
 */
package org.renralor.android.g4partner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class TraffiDataBase implements Parcelable {
    /**
     * With id = true, ORMLite takes this value as given instead of generating it, so it must be
     * set before insert.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int hozzaadva;
    @DatabaseField
    private int modositva;

    public int getId() {
        return id;
    }

    public TraffiDataBase() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHozzaadva() {
        return hozzaadva;
    }

    public void setHozzaadva(int hozzaadva) {
        this.hozzaadva = hozzaadva;
    }

    public int getModositva() {
        return modositva;
    }

    public void setModositva(int modositva) {
        this.modositva = modositva;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(hozzaadva);
        dest.writeInt(modositva);
    }

    /**
     * Reads the three ints in the order writeToParcel wrote them.
     */
    protected TraffiDataBase(Parcel in) {
        id = in.readInt();
        hozzaadva = in.readInt();
        modositva = in.readInt();
    }
}
