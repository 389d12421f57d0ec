package org.renralor.android.g4partner.model;

/**
 * Promo banner of the home screen slider: caption, image URL and the link it opens.
 */
public class Banner {
    private String text;
    private String image;
    private String url;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
