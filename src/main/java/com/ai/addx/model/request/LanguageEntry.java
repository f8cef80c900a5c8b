package com.ai.addx.model.request;

/** The user's app language to store on the cloud. */
public class LanguageEntry extends BaseEntry {
    private String appLanguage;

    public LanguageEntry(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }
}
