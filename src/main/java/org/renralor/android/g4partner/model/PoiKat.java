/*
 * Holds one category record whose display name depends on the app language. getKategoria returns
 * the stored text when the language is "hu"; otherwise it looks the text up in LongText.map and
 * falls back to the stored text when there is no entry. toString returns the stored, untranslated
 * text.
 */
package org.renralor.android.g4partner.model;

import com.j256.ormlite.field.DatabaseField;

import org.renralor.android.g4partner.util.LongText;
import org.renralor.android.g4partner.util.Utils;

public class PoiKat extends TraffiDataBase {
    @DatabaseField
    private short mutat;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String kategoria;

    public short getMutat() {
        return mutat;
    }

    public void setMutat(short mutat) {
        this.mutat = mutat;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKategoria() {
        String kategoria;
        if (Utils.getLang().equals("hu")) {
            kategoria = this.kategoria;
        } else {
            kategoria = LongText.map.get(this.kategoria);
        }
        // Also covers a null map lookup by returning the original text.
        return kategoria == null ? this.kategoria : kategoria;
    }

    public void setKategoria(String kategoria) {
        this.kategoria = kategoria;
    }

    @Override
    public String toString() {
        return kategoria;
    }
}
