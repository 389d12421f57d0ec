package org.renralor.android.g4partner.model;

/**
 * News item of the road-info screen; the content is HTML.
 */
public class News {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
