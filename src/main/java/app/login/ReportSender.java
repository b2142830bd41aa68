package app.login;

import com.zenbevo.oinkey.sdks.report.ReportBuilderFactory;

import state.AccountStore;
import state.OinKeyConfig;

/**
 * Sends crash and error reports to the report server through the sdks.report builders. Each
 * report carries the game settings, the current account's mid (when one is signed in) and login
 * type, and this device.
 */
public class ReportSender {

    /**
     * A crash report: the first line of the text (the exception) as its description and the whole
     * text (the stack trace) as its content.
     */
    public static void reportError(String text) {
        String mid = AccountStore.getInstance().getCurrentMid();
        ReportBuilderFactory.crashBuilder()
                .setVendorNumber(OinKeyConfig.getInstance().getAppId())
                .setGameNumber(OinKeyConfig.getInstance().getChannel())
                .setMid(mid != null ? mid : "0")
                .setLoginType(AccountStore.getInstance().getLoginType().getValue())
                .setDeviceName(AccountHelper.getDeviceName())
                .setSdkVersion(OinKeyConfig.getInstance().getSdkVersion())
                .setDescription(text.split("\n", 2)[0].trim())
                .setDescriptionContent(text)
                .post();
    }

    /**
     * An error report from the named SDK method, with the text as its description.
     */
    public static void reportEvent(String method, String text) {
        String mid = AccountStore.getInstance().getCurrentMid();
        ReportBuilderFactory.errorBuilder()
                .setVendorNumber(OinKeyConfig.getInstance().getAppId())
                .setGameNumber(OinKeyConfig.getInstance().getChannel())
                .setMid(mid != null ? mid : "0")
                .setLoginType(AccountStore.getInstance().getLoginType().getValue())
                .setDeviceName(AccountHelper.getDeviceName())
                .setSdkVersion(OinKeyConfig.getInstance().getSdkVersion())
                .setLocalMethod(method)
                .setDescription(text)
                .post();
    }
}
