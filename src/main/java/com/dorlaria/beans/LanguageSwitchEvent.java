package com.dorlaria.beans;

/**
 * Posted when the user picks another language (LANGUAGE_ENGLISH, LANGUAGE_CHINESE or another value
 * for the device default) so open pages can reload their resources.
 */
public class LanguageSwitchEvent {
    private String language;

    public LanguageSwitchEvent(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
