/*
 * Sends analytics messages (screen, event, action) tagged with a per-session UUID kept in
 * SessionValue, and compares the stored privacy version with the server's. generateUuid writes a
 * new random UUID only when there is no access token. reportScreen and reportAction drop their
 * message and only call generateUuid when there is no token. fetchPrivacy is the only call that
 * reports to the PrivacyView.
 */
package app.account;

import android.text.TextUtils;

import com.zenbevo.oinkey.core.enums.request.WebServiceType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;

import app.login.SdkChecks;
import state.AccountStore;
import state.OinKeyConfig;
import state.SessionValue;
import request.RequestManager2;
import request.ResultCallback;

import java.util.UUID;

public class AnalyticsApi {

    /**
     * Gets only the privacy-check calls; the analytics reports send no callbacks to it.
     */
    private PrivacyView view;

    public AnalyticsApi(PrivacyView view) {
        this.view = view;
    }


    /**
     * Each call without an access token replaces the stored value with a new random UUID. With a
     * token, the stored value is left as it is.
     */
    public void generateUuid(){
        if (!SdkChecks.hasAccessToken()){
            SessionValue.getInstance().setValue(UUID.randomUUID().toString());
        }
    }


    /**
     * Without an access token the message is dropped and only the UUID is refreshed. With a token
     * it is sent with the session value, deviceType "1" and the channel as gameType, and no
     * callback is set.
     */
    public void reportScreen(String message){
        if (!SdkChecks.hasAccessToken()) {
            generateUuid();
            return;
        }

        RequestManager2.newStringRequest(WebServiceType.ANALYSIS_SCREEN)
                .addParam("uuid", String.valueOf(SessionValue.getInstance().getValue()))
                .addParam("deviceType", String.valueOf(1))
                .addParam("gameType", String.valueOf(OinKeyConfig.getInstance().getChannel()))
                .addParam("message", message)
                .send();

    }

    public void fetchPrivacy() {
        RequestManager2.newStringRequest(WebServiceType.GETPRIVACY)
                .setTag("getPrivacy")
                .setCallback(new ResultCallback<String>() {

                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        long local = AccountStore.getInstance().getPrivacyVersion();
                        // The body must be a decimal number; for any other text Long.valueOf
                        // throws NumberFormatException.
                        long server = Long.valueOf(data);
                        // A newer version on the server than the one stored locally must be shown again
                        if (local == 0 || local >= server) {
                            AccountStore.getInstance().setPrivacyVersion(server);
                            view.onPrivacyChecked();
                        } else {
                            view.onPrivacyUpdated(server);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed request is treated as checked, and no version is stored.
                        view.onPrivacyChecked();
                    }

                })
                .send();
    }

    /**
     * Gates on whether a session value exists rather than on the access token. When the value is
     * empty the message is dropped, and generateUuid sets a value only if there is no token.
     */
    public void reportEvent(String message){
        if (TextUtils.isEmpty(SessionValue.getInstance().getValue()) ) {
            generateUuid();
            return;
        }

        RequestManager2.newStringRequest(WebServiceType.ANALYSIS_EVENT)
                .addParam("uuid", String.valueOf(SessionValue.getInstance().getValue()))
                .addParam("deviceType", String.valueOf(1))
                .addParam("gameType", String.valueOf(OinKeyConfig.getInstance().getChannel()))
                .addParam("message", message)
                .send();

    }

    public void reportAction(String message){
        if (!SdkChecks.hasAccessToken()) {
            generateUuid();
            return;
        }

        RequestManager2.newStringRequest(WebServiceType.ANALYSIS_ACTION)
                .addParam("uuid", String.valueOf(SessionValue.getInstance().getValue()))
                .addParam("deviceType", String.valueOf(1))
                .addParam("gameType", String.valueOf(OinKeyConfig.getInstance().getChannel()))
                .addParam("message", message)
                .send();
    }

}
