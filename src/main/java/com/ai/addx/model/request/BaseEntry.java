package com.ai.addx.model.request;

import java.io.Serializable;

/**
 * Body of every cloud request. ApiClient.wrapBaseEntry fills these common fields (app, language,
 * country, tenant) before the request is sent; subclasses add the call's own fields.
 */
public class BaseEntry implements Serializable {
    private String app;
    private String appVersion;
    private String language;
    private String countryNo;
    private String tenantId;

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(String countryNo) {
        this.countryNo = countryNo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
