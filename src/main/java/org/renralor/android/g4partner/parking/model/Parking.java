package org.renralor.android.g4partner.parking.model;

/**
 * The running parking, kept as JSON in the preferences. Times are epoch ms; endTime is 0 when
 * the parking lasts until it is stopped.
 */
public class Parking {
    private double lat;
    private double lng;
    private Car car;
    private long startTime;
    private long endTime;
    private boolean untilStop;
    private String zoneId;

    public Parking(double lat, double lng, Car car, long startTime, long endTime, boolean untilStop, String zoneId) {
        this.lat = lat;
        this.lng = lng;
        this.car = car;
        this.startTime = startTime;
        this.endTime = endTime;
        this.untilStop = untilStop;
        this.zoneId = zoneId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Car getCar() {
        return car;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isUntilStop() {
        return untilStop;
    }

    public String getZoneId() {
        return zoneId;
    }
}
