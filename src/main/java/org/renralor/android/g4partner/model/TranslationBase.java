/*
 * A JSON converter fills the nested private classes. getTranslatedString returns only the first
 * translation and throws if data is missing or the list is empty.
 */
package org.renralor.android.g4partner.model;

import java.util.List;

/**
 * Translate v2 reply: {"data":{"translations":[{"translatedText":"..."}]}}.
 */
public class TranslationBase {
    private Data data;

    public String getTranslatedString() {
        return data.translations.get(0).translatedText;
    }

    private static class Data {
        private List<Translation> translations;
    }

    private static class Translation {
        private String translatedText;
    }
}
