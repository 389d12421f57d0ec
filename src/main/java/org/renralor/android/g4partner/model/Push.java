package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A GCM push message kept in the push table. Time is in epoch seconds; mutat 0 hides the row.
 */
public class Push {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String message;
    @DatabaseField
    private int time;
    @DatabaseField
    private int mutat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setMutat(int mutat) {
        this.mutat = mutat;
    }
}
