/*
 * An ORMLite row, keyed by the server's id rather than a generated one, so a message carries the
 * same key on the device as on the server. It implements Serializable so a whole message can be
 * passed as one serialized object.
 */
package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A message polled from android_message_sync.php. The id is the server's; sendTime is in epoch
 * seconds; images holds "|"-separated URLs. deleted marks a message the user removed.
 */
public class Message implements Serializable {
    /**
     * id = true makes this the primary key without generation; the value must come from the
     * server.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int accountId;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String msg;
    /**
     * Starts as an empty string rather than null, so a message built without images still has a
     * string to split on "|".
     */
    @DatabaseField
    private String images = "";
    @DatabaseField
    private String videoUrl;
    @DatabaseField
    private String settlement;
    @DatabaseField
    private String place;
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lon;
    @DatabaseField
    private String email;
    @DatabaseField
    private String facebookUrl;
    @DatabaseField
    private String web;
    @DatabaseField
    private String phone;
    /**
     * Seconds, not milliseconds: multiply by 1000L for a Java time, e.g. 1500000000 becomes
     * 1500000000000 ms.
     */
    @DatabaseField
    private int sendTime;
    @DatabaseField
    private boolean deleted;

    public int getId() {
        return id;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMsg() {
        return msg;
    }

    public String getImages() {
        return images;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getPlace() {
        return place;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getWeb() {
        return web;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The only setter: every other field arrives filled from the server.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
