package app.account;

/**
 * Privacy version check callbacks from AnalyticsApi. version carries the newer server version.
 */
public interface PrivacyView {
    void onStart();

    void onPrivacyUpdated(long version);

    void onPrivacyChecked();
}
