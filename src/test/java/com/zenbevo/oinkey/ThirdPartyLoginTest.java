package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;
import com.zenbevo.oinkey.sdks.login.platform.apple.AppleSignInActivity;
import com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import state.AccountStore;
import state.SessionValue;

/**
 * Facebook, Google, Twitter and Apple sign-in. The services are not reached: each test stands in
 * for the answer the platform hands to the SDK; from there on the SDK's own code runs to
 * account/getAccount on the stand-in server and the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** Opens the login page (one platform shown), agrees to the privacy terms and taps the platform. */
    private static LoginPageActivity tapLogin(Activity game) {
        SdkTestSupport.server();
        Oinkey.showSwitchAccount();
        LoginPageActivity page = SdkTestSupport.next(game, LoginPageActivity.class);
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.iv_check);
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        return page;
    }

    /** Waits until the stand-in server got this session's analysis report (Action or Event) with message. */
    private static void awaitReport(String type, String message) {
        String uuid = SessionValue.getInstance().getValue();
        SdkTestSupport.idleUntil(type + " " + message, () -> SdkTestSupport.server().analysisReports().stream()
                .anyMatch(r -> type.equals(r.get("type")) && message.equals(r.get("message")) && uuid.equals(r.get("uuid"))));
    }

    /** Checks that the page stayed as it was: nothing started, no toast, no dialog. */
    private static void assertNothingShown(LoginPageActivity page) {
        assertNull(shadowOf(page).peekNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        page.getFragmentManager().executePendingTransactions();
        assertTrue(page.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    /** Waits for the account page the login opens and checks the account the server gave for id. */
    private static void assertAccountPage(LoginPageActivity page, LoginType type, String id) {
        SdkTestSupport.opened(page, AccountPageActivity.class);
        assertEquals(type, AccountStore.getInstance().getLoginType());
        assertEquals(id, AccountStore.getInstance().getAccounts().get(0).id);
    }

    /**
     * Initializes the Facebook SDK as its start-up provider does in the host app, with a current
     * access token of that text (or none).
     */
    private static void startFacebook(Activity game, String current) {
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        AccessToken.setCurrentAccessToken(current == null ? null : facebookToken(current));
    }

    private static AccessToken facebookToken(String token) {
        return new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-1", Arrays.asList("public_profile", "email"),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
    }

    @Test
    public void facebookCurrentTokenLogsInWithoutDialog() {
        Activity game = SdkTestSupport.startGame(2);
        startFacebook(game, "fb-token-current");
        LoginPageActivity page = tapLogin(game);
        assertAccountPage(page, LoginType.FACEBOOK, "fb-token-current");
    }

    @Test
    public void facebookDialogResultLogsIn() {
        Activity game = SdkTestSupport.startGame(2);
        startFacebook(game, null);
        LoginPageActivity page = tapLogin(game);
        ShadowActivity.IntentForResult dialog = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), dialog.requestCode);
        assertEquals(FacebookActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        LoginClient.Request request = dialog.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, facebookToken("fb-token-dialog")));
        shadowOf(page).receiveResult(dialog.intent, Activity.RESULT_OK, result);
        assertAccountPage(page, LoginType.FACEBOOK, "fb-token-dialog");
    }

    @Test
    public void facebookDialogCancelReportsActionAndErrorShowsToast() {
        Activity game = SdkTestSupport.startGame(2);
        startFacebook(game, null);
        LoginPageActivity page = tapLogin(game);
        Intent dialog = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        awaitReport("Action", "action_btn_leave_sign_in_with_facebook");
        assertNothingShown(page);

        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        dialog = shadowOf(page).getNextStartedActivity();
        LoginClient.Request request = dialog.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Intent error = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createErrorResult(request, "Facebook says no", null));
        shadowOf(page).receiveResult(dialog, Activity.RESULT_OK, error);
        assertEquals("Facebook says no", ShadowToast.getTextOfLatestToast());
        awaitReport("Event", "event_login_facebook_sdk_failed");
    }

    @Test
    public void googleSignInResultCarriesIdToken() {
        Activity game = SdkTestSupport.startGame(6);
        LoginPageActivity page = tapLogin(game);
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1999, signIn.requestCode);
        shadowOf(page).getNextStartedActivity();
        // The account as the sign-in activity hands it back (play-services-auth's own factory:
        // id, idToken, email, names, photo, expiry in seconds, obfuscated id, scopes).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-user-1", "google-id-token", "a@example.com", null, null,
                null, null, System.currentTimeMillis() / 1000 + 3600, "g-user-1", new HashSet<>());
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertAccountPage(page, LoginType.GOOGLE, "google-id-token");
    }

    @Test
    public void googleCancelReportsActionAndFailureShowsToast() {
        Activity game = SdkTestSupport.startGame(6);
        LoginPageActivity page = tapLogin(game);
        Intent signIn = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        awaitReport("Action", "action_btn_leave_sign_in_with_google");
        assertNothingShown(page);

        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        signIn = shadowOf(page).getNextStartedActivity();
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR));
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, failed);
        assertEquals(page.getString(R.string.ErrorNumber1), ShadowToast.getTextOfLatestToast());
        awaitReport("Event", "event_login_google_sdk_failed");
    }

    /**
     * Taps the platform, checks that its web sign-in page is asked for with the game number, and
     * backs out of the page: only the leave action is reported. (The page itself, and a result it
     * hands back, need the hidden web sign-in base URL and key: see ConfigStrings.)
     */
    private static void assertSignInPageOpensAndBackingOutCancels(int platform, Class<?> pageClass, String leaveAction) {
        Activity game = SdkTestSupport.startGame(platform);
        Oinkey.setGameId("57");
        LoginPageActivity page = tapLogin(game);
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1999, signIn.requestCode);
        assertEquals(pageClass.getName(), signIn.intent.getComponent().getClassName());
        assertEquals("57", signIn.intent.getStringExtra("gameNo"));
        shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        awaitReport("Action", leaveAction);
        assertNothingShown(page);
    }

    @Test
    public void twitterSignInPageOpensWithGameNumberAndBackingOutCancels() {
        assertSignInPageOpensAndBackingOutCancels(8, TwitterSignInActivity.class, "action_btn_leave_sign_in_with_twitter");
    }

    @Test
    public void appleSignInPageOpensWithGameNumberAndBackingOutCancels() {
        assertSignInPageOpensAndBackingOutCancels(11, AppleSignInActivity.class, "action_btn_leave_sign_in_with_apple");
    }

    @Test
    public void twitterTokenSavedByEarlierSignInLogsInWithoutPage() {
        Activity game = SdkTestSupport.startGame(8);
        SdkTestSupport.storeTwitterSession(game, "tw-token", "tw-secret");
        LoginPageActivity page = tapLogin(game);
        assertAccountPage(page, LoginType.TWITTER, "tw-token,tw-secret");
    }

    @Test
    public void appleSignInStoredByEarlierLoginLogsInWithoutPage() {
        Activity game = SdkTestSupport.startGame(11);
        AccountStore.getInstance().setAppleSignIn("apple-user-1");
        LoginPageActivity page = tapLogin(game);
        assertAccountPage(page, LoginType.APPLE, "apple-user-1");
    }
}
