package org.renralor.android.g4partner.model;

/**
 * A loyalty card type offered for new cards. An img of the form "___<id>" names a drawable
 * resource, anything else is an image URL.
 */
public class CardTemplate {
    private int id;
    private String title;
    private String img;
    private String barcode;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getBarcode() {
        return barcode;
    }
}
