package org.renralor.android.g4partner.parking.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A car used for parking: plate, nation code and the time (ms) it was last used.
 */
public class Car {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String plate;
    @DatabaseField
    private String nation;
    @DatabaseField
    private long lastUsed;

    public Car() {
    }

    public Car(String plate, String nation, long lastUsed) {
        this.plate = plate;
        this.nation = nation;
        this.lastUsed = lastUsed;
    }

    public String getPlate() {
        return plate;
    }

    public String getNation() {
        return nation;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * Shown in the car list, for example "ABC123 H".
     */
    @Override
    public String toString() {
        return plate + " " + nation;
    }
}
