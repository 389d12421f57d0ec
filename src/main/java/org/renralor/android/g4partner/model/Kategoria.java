package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Category table of the bundled database. Nothing reads it: the synced categories are PoiKat and
 * TraffiKat.
 */
public class Kategoria extends TraffiDataBase {
    @DatabaseField
    private String kategoria;
}
