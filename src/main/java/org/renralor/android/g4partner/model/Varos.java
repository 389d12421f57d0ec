package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * City row, synced from android_varos_sync.php.
 */
public class Varos extends TraffiDataBase {
    @DatabaseField
    private String nev;
}
