/*
 * Maps each analysis report kind to the relative API path that getApi returns. The paths are the
 * same strings as the ANALYSIS_ entries of WebServiceType.
 */
package com.zenbevo.oinkey.core.enums.request;

public enum AnalysisType {
    /**
     * Initial
     */
    ANALYSIS_INITIAL("OinkeyAnalysis/Inital"),

    /**
     * Screen
     */
    ANALYSIS_SCREEN("OinkeyAnalysis/Screen"),

    /**
     * Action
     */
    ANALYSIS_ACTION("OinkeyAnalysis/Action"),

    /**
     * Event
     */
    ANALYSIS_EVENT("OinkeyAnalysis/Event");

    /**
     * Relative API path, set once by the constructor.
     */
    private String api;

    AnalysisType(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }
}
