/*
 * Holds one category record with a name, an icon string and a show flag, stored by ORMLite using
 * the inherited id. Unlike its sibling, it is not Parcelable.
 */
package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

public class TraffiKat extends TraffiDataBase {
    @DatabaseField
    private String kategoria;
    @DatabaseField
    private String icon;
    @DatabaseField
    private short mutat;

    public String getKategoria() {
        return kategoria;
    }

    public void setKategoria(String kategoria) {
        this.kategoria = kategoria;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public short getMutat() {
        return mutat;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }
}
