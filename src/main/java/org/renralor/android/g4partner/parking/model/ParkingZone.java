package org.renralor.android.g4partner.parking.model;

import java.util.List;

/**
 * A street parking zone of a city: fee in Ft/hour (0 when unknown), paid hours, "#RRGGBB" colour
 * and its polygon.
 */
public class ParkingZone {
    private String zoneId;
    private int fee;
    private String timetable;
    private String color;
    private List<Geometry> geometry;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getFee() {
        return fee;
    }

    public String getTimetable() {
        return timetable;
    }

    public String getColor() {
        return color;
    }

    public List<Geometry> getGeometry() {
        return geometry;
    }

    /**
     * One corner of the zone polygon.
     */
    public static class Geometry {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
