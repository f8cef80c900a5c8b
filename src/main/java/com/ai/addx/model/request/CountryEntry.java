package com.ai.addx.model.request;

/** A country code (e.g. "US") to look up. */
public class CountryEntry extends BaseEntry {
    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
