/*
 * Maps web service request kinds, the terms version query and the four analysis reports, to the
 * relative API paths that getApi returns.
 */
package com.zenbevo.oinkey.core.enums.request;

public enum WebServiceType {
    GETPRIVACY("Terms/getVer"),
    ANALYSIS_INITIAL("OinkeyAnalysis/Inital"),
    ANALYSIS_SCREEN("OinkeyAnalysis/Screen"),
    ANALYSIS_ACTION("OinkeyAnalysis/Action"),
    ANALYSIS_EVENT("OinkeyAnalysis/Event");

    private String api;

    WebServiceType(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }
}
