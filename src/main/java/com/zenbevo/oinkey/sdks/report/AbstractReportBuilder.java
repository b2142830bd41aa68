/*
 * Base for report builders: subclasses declare @Expose fields and a method name, and post turns
 * only those exposed fields into JSON and hands it to the ReportClient under that name.
 */
package com.zenbevo.oinkey.sdks.report;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * ReportBuilder
 */
abstract class AbstractReportBuilder implements Serializable {
    /**
     * Both directions are switched off, so the client reference never appears in the JSON that
     * toString builds.
     */
    @Expose(serialize = false, deserialize = false)
    private ReportClient reportManager;

    AbstractReportBuilder(ReportClient reportManager) {
        this.reportManager = reportManager;
    }

    abstract String getMethodName();

    public void post() {
        this.reportManager.postReport(getMethodName(), this.toString());
    }

    @NonNull
    @Override
    public String toString() {
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }
}
