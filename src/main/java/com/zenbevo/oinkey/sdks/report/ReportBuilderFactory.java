/*
 * Hands out crash and error builders bound to one lazily created ReportClient, so every builder
 * from here shares that client's OkHttpClient.
 */
package com.zenbevo.oinkey.sdks.report;

/**
 * ReportBuilder factory
 */
public class ReportBuilderFactory {

    private ReportClient reportClient;
    /**
     * Volatile lets the double-checked lock in getInstance publish a fully constructed factory to
     * other threads.
     */
    private static volatile ReportBuilderFactory instance;

    ReportBuilderFactory(ReportClient reportClient) {
        this.reportClient = reportClient;
    }

    /**
     * To return CrashBuilder
     *
     * @return CrashBuilder
     */
    public static CrashBuilder crashBuilder() {
        return ReportBuilderFactory.getInstance().reportClient.createBuilder(CrashBuilder.class);
    }

    /**
     * To return ErrorBuilder
     *
     * @return ErrorBuilder
     */
    public static ErrorBuilder errorBuilder() {
        return ReportBuilderFactory.getInstance().reportClient.createBuilder(ErrorBuilder.class);
    }

    private static ReportBuilderFactory getInstance() {
        if (instance == null) {
            synchronized (ReportBuilderFactory.class) {
                // The second check inside the lock stops two racing threads from each creating a
                // client.
                if (instance == null) {
                    instance = new ReportBuilderFactory(new ReportClient());
                }
            }
        }
        return instance;
    }
}
