/*
 * Signs in with Google Sign-In and passes the account's ID token to LoginManager2.loginWithToken
 * as a GOOGLE login. ensureClient builds the GoogleSignInClient once from app meta-data, and login
 * and logout return early while it cannot be built. In test configuration login tries silentSignIn
 * and gets the answer through the listener methods. Otherwise it starts the sign-in activity, and
 * onActivityResult later dispatches to onSuccess, onFailure or onCanceled. getToken and isLoggedIn
 * read the last signed-in account remembered by the library rather than any field here.
 */
package app.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;

import app.login.base.LoginPlatform;
import app.login2.LoginManager2;
import state.ActivityStack;
import state.OinKeyConfig;
import app.login.LogUtils;
import app.login.ReportSender;
import app.login.ResourceUtils;

public class GoogleLoginHandler extends LoginPlatform
		implements OnSuccessListener<GoogleSignInAccount>, OnFailureListener, OnCanceledListener {

	private GoogleSignInClient signInClient = null;

	/**
	 * Builds the client lazily from the "com.zenbevo.oinkey.GoogleWebClientID" meta-data and keeps
	 * it once built. Returns false when the value is empty or reading it throws; the exception is
	 * reported. The ID token must be requested so that getIdToken is filled in.
	 */
	private boolean ensureClient() {
		// Once built, the client is kept and reused even if the top activity later changes.
		if (signInClient == null) {
			try {
				ApplicationInfo applicationInfo = ActivityStack.getInstance().getTopActivity().getPackageManager()
						.getApplicationInfo(ActivityStack.getInstance().getTopActivity().getPackageName(),
											PackageManager.GET_META_DATA);
				// If the manifest declares no meta-data, metaData is null and the resulting
				// exception ends in the catch below.
				String webClientID = applicationInfo.metaData.getString("com.zenbevo.oinkey.GoogleWebClientID");
				if (!TextUtils.isEmpty(webClientID)) {
					GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(
							GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.requestProfile()
							.requestIdToken(webClientID)
							.build();
					signInClient = GoogleSignIn.getClient(ActivityStack.getInstance().getTopActivity(), googleSignInOptions);
				} else {
					LogUtils.logDebug("failed to get webClientID");
				}

				// False here means the ID was empty; signInClient stays null, so the next call
				// tries again.
				return signInClient != null;
			} catch (Exception e) {
				ReportSender.reportEvent("isInitial()", "Failed to initialize webClientID ");
			}
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1999) {
			// Any result other than RESULT_CANCELED is parsed, and the task then carries success
			// or the error.
			if (resultCode != Activity.RESULT_CANCELED) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				try {
					// An unsuccessful task takes the else branch, with the ErrorNumber1 toast and
					// an SDK-failure event. onFailure is reached here only if getResult throws
					// ApiException.
					if (task.isSuccessful()) {
						onSuccess(task.getResult(ApiException.class));
					} else {
						LoginManager2.getInstance()
								.showToast(ResourceUtils.getLocalizedString(R.string.ErrorNumber1));
						LoginManager2.getInstance().reportEvent(ResourceUtils.getLocalizedString(R.string.event_login_google_sdk_failed));
						LogUtils.logDebug("Google Login Failed");
					}
				} catch (ApiException e) {
					onFailure(e);
				}
			} else {
				onCanceled();
			}
		}
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.GOOGLE;
	}

	@Override
	public boolean isLoggedIn() {
		// Needs both the account remembered by the library and the base login state.
		return GoogleSignIn.getLastSignedInAccount(ActivityStack.getInstance().getTopActivity()) != null && super.isLoggedIn();
	}

	@Override
	public void login() {
		if (!ensureClient()) {
			return;
		}
		if (OinKeyConfig.getInstance().isTest()) {
			// No UI is shown. silentSignIn succeeds only for an account that signed in before, and
			// its task reports to this object's onSuccess, onFailure or onCanceled.
			signInClient.silentSignIn().addOnSuccessListener(this).addOnFailureListener(this).addOnCanceledListener(this);
			return;
		}
		Intent signInIntent = signInClient.getSignInIntent();
		signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code must match the check in onActivityResult.
		ActivityStack.getInstance().getTopActivity().startActivityForResult(signInIntent, 1999);
	}

	@Override
	public void logout() {
		if (!ensureClient()) {
			return;
		}
		// Sign-out finishes asynchronously and its outcome is only logged. The listener is bound
		// to the top activity, so it is dropped if that activity stops first.
		signInClient.signOut().addOnCompleteListener(ActivityStack.getInstance().getTopActivity(),
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							LogUtils.logDebug("Google login out complete");
						} else {
							LogUtils.logDebug("Google login out failed");
						}
					}
				});
	}

	@Override
	public void onCanceled() {
		LoginManager2.getInstance().reportAction(
				ResourceUtils.getLocalizedString(R.string.action_btn_leave_sign_in_with_google));
	}

	@Override
	public void onFailure(@NonNull Exception e) {
		// Shows the same ErrorNumber1 toast as an unsuccessful task, but sends a ReportSender
		// event with the exception message instead of the LoginManager2 event.
		LoginManager2.getInstance().showToast(ResourceUtils.getLocalizedString(R.string.ErrorNumber1));
		LogUtils.logDebug("Google Login ApiException : " + e.getMessage());
		ReportSender.reportEvent("onActivityResult()", "GoogleSign in ApiException errorCode is " + e.getMessage());
	}

	@Override
	public String getToken() {
		String idToken = "";
		Activity activity = ActivityStack.getInstance().getTopActivity();
		try {
			GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
			// Returns "" when no account is remembered or it is expired. Exceptions from the
			// library are reported and also leave "".
			if (lastAccount != null && !lastAccount.isExpired()) {
				idToken = lastAccount.getIdToken();
			}
		} catch (Exception e) {
			ReportSender.reportEvent("getToken()", "get google token error");
			LogUtils.logDebug("get google token error " + e.getMessage());
		}

		return idToken;
	}

	@Override
	public void onSuccess(GoogleSignInAccount googleSignInAccount) {
		// A null account is ignored without any message, so no login is attempted.
		if (googleSignInAccount != null) {
			LoginManager2.getInstance().loginWithToken(googleSignInAccount.getIdToken(), LoginType.GOOGLE);
		}
	}
}
