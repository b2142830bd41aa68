/*
 * Shows one account's details and settings: name, avatar, login type, last login time, phone
 * binding and SMS lock. The layout depends on orientation and is inflated again on each rotation,
 * so initContent finds the views and sets their listeners each time. onLayoutChanged then loads
 * the account named in the intent, or the current account, and binds it. User actions are sent to
 * LoginManager2, which calls back through the AccountView methods startPhoneFlow,
 * onProfileUpdated, refreshAccount and startAvatarCrop. Changing the avatar is a request-code
 * chain: storage permission 10002 leads to the gallery pick 10003, the picked image goes to
 * LoginManager2.updateAvatar, and a crop started by startAvatarCrop returns under 10004, where it
 * is decoded and uploaded.
 */
package com.zenbevo.oinkey.design.pages.views.accountinfopage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;
import com.zenbevo.oinkey.sdks.dialog.DexDialog;
import com.zenbevo.oinkey.sdks.dialog.DialogManager;
import com.zenbevo.oinkey.widget.CircleView;

import state.AccountStore;
import state.OinKeyConfig;

import app.login.AccountHelper;
import app.login.ErrorDialog;
import app.login.FileUtils;
import app.login.FilePathResolver;
import app.login.ImageEncoder;
import app.login.ResourceUtils;
import app.login.SdkChecks;

import app.login2.LoginManager2;

import account.AccountView;

import callback.PermissionResultListener;

import permission.PermissionDialog;

import permission2.PermissionManager;

import app.flags.Flag;
import app.flags.FlagGroup;

public class AccountInfoActivity extends BaseActivity implements AccountView, PermissionResultListener {

    /**
     * Set in onLayoutChanged and bindAccount; the click handlers, finishWithPhoneResult and
     * refreshShownAccount read it.
     */
    private AccountData accountData;

    private PermissionDialog permissionDialog;

    private LinearLayout userDetailLayout;

    private LinearLayout bindPhoneLayout;

    private LinearLayout smsLockLayout;

    private TextView userNameText;

    private TextView gameNameText;

    private TextView bindPhoneDetailText;

    private TextView bindPhoneText;

    private TextView lastGameTimeText;

    private TextView smsLockText;

    private TextView loginTypeText;

    private ImageView gameIcon;

    private ImageView linkIcon;

    private ImageView bindPhoneArrow;

    private ImageView smsLockSwitch;

    private CircleView userIcon;

    /**
     * Read from the "autoBind" extra in initContent; bindAccount uses it to open phone binding on
     * its own.
     */
    private boolean autoBind;

    /**
     * Set by startAvatarCrop; while it is null, a 10004 result is ignored.
     */
    private Uri outputUri;

    /**
     * Kept as a field rather than in the views, so it survives layout reloads and the automatic
     * bind is tried only on the first bind.
     */
    private boolean firstLoad = true;

    @Override
    protected int getLayoutRes() {
        // Because isReloadOnRotate returns true, this runs again after each rotation and swaps
        // between the portrait and landscape layouts.
        return isPortrait() ? R.layout.activity_account_info : R.layout.activity_account_info_horizon;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery pick: any result code passes, and only a missing intent is skipped; the picked
        // Uri goes to updateAvatar.
        if (requestCode == 10003) {

            if (data != null) {
                LoginManager2.getInstance().updateAvatar(data.getData());
            }

        } else if (requestCode == 10004 && resultCode == RESULT_OK && outputUri != null) {

            // override(300) caps the decoded size, and a time-based signature gives each load a
            // new Glide cache key, so a new crop written to the same Uri is not read from cache.
            RequestOptions options = new RequestOptions()
                    .override(300)
                    .signature(new ObjectKey(System.currentTimeMillis()));

            Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(outputUri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                Bitmap resource,
                                Transition<? super Bitmap> transition) {

                            // The loading view is shown only once the bitmap is ready, and the
                            // cropped file is deleted right after the upload call is made.
                            setLoading(true);

                            LoginManager2.getInstance().uploadAvatar(accountData.mid, ImageEncoder.encodeBitmap(resource), "m");

                            FileUtils.deleteAny(FilePathResolver.resolveFile(AccountInfoActivity.this, outputUri));

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // A failed decode hides the loading view and shows a localized upload
                            // error.
                            setLoading(false);

                            ErrorDialog.showError(AccountInfoActivity.this, ResourceUtils.getLocalizedString(R.string.UploadImageError));

                        }

                    });
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public boolean isFromGame() {
        return getIntent().getBooleanExtra("FromGame", false);
    }

    @Override
    protected boolean canFinish() {

        // Reports a leave action, using a different string when the screen was opened from the
        // game.
        LoginManager2.getInstance().reportAction(
                getString(
                        isFromGame() ?
                                R.string.action_btn_leave_account_detail_from_game
                                : R.string.action_btn_leave_account_detail));

        finishWithPhoneResult();

        // Always true, so BaseActivity finishes after the result is set.
        return true;

    }

    @Override
    protected void onOrientationChanged(boolean isPortrait) {
        super.onOrientationChanged(isPortrait);

        // Only the topmost dialog is resized after a rotation.
        DexDialog dialog = DialogManager.getTopDialog();

        if (dialog != null) {

            dialog.updateDialogSize();

        }

    }

    @Override
    protected void onLayoutChanged(boolean isPortrait) {

        AccountData account = getAccountFromIntent();

        this.accountData = account;

        // A null account disables the account views (bindAccount), so no tap reaches them.
        bindAccount(account);

        if (account != null) {

            // A missing profile makes the account info be fetched again with the mid and mKey.
            if (accountData.profile == null) {

                refreshAccount(accountData.mid, accountData.mKey);

            }

        }

    }

    @Override
    protected void initContent() {

        // Overrides the default mask color, since BaseActivity reads getLoadingMaskRes only once.
        setLoadingBackgroundColor(R.color.Mask);

        // Runs after every inflate, so all view fields are looked up again: a rotation replaces
        // every view.
        autoBind = getIntent().getBooleanExtra("autoBind", false);

        permissionDialog = new PermissionDialog();

        this.userDetailLayout = findViewById(R.id.ll_user_detail);
        this.bindPhoneLayout = findViewById(R.id.ll_bind_phone);
        this.smsLockLayout = findViewById(R.id.ll_lock_sms);

        this.userNameText = findViewById(R.id.tv_user_name);
        this.gameNameText = findViewById(R.id.tv_game_name);
        this.bindPhoneDetailText = findViewById(R.id.tv_bind_phone_detail);
        this.bindPhoneText = findViewById(R.id.tv_bind_phone);
        this.lastGameTimeText = findViewById(R.id.tv_last_game_time);
        this.smsLockText = findViewById(R.id.tv_sms_lock);
        this.loginTypeText = findViewById(R.id.tv_login_type_status);

        this.gameIcon = findViewById(R.id.iv_game_icon);
        this.linkIcon = findViewById(R.id.iv_link);
        this.bindPhoneArrow = findViewById(R.id.iv_bind_phone_arrow);
        this.smsLockSwitch = findViewById(R.id.iv_sms_lock_switch);

        this.userIcon = findViewById(R.id.cv_user_icon);

        this.userDetailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LoginManager2.getInstance().reportAction(getString(R.string.action_btn_edit_name));

                // The name shown now is passed as the starting text for the edit dialog.
                LoginManager2.getInstance().showEditNameDialog(accountData.mid, userNameText.getText().toString());

            }

        });

        this.smsLockSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // hasNoSmsLock selects the branch in toggleSmsLock: true shows the close-lock
                // dialog, false starts the SMS action.
                toggleSmsLock(AccountHelper.hasNoSmsLock(accountData));

            }

        });

        this.bindPhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes true when no phone is bound, which starts binding; false opens the
                // cancel-binding dialog.
                togglePhoneBinding(!AccountHelper.hasBindPhone(accountData));

            }

        });

        this.userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestStoragePermission();

            }

        });

        // Reported on each inflate, so each rotation reports the screen again.
        LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_account_detail_page));

    }

    /**
     * A null or empty accountId makes getAccountFromIntent fall back to the current account; the
     * caller gets the result under request code 10001, with no transition animation.
     */
    public static void start(Activity activity, boolean isFromGame, boolean autoBind, String accountId) {
        Intent intent = new Intent(activity, AccountInfoActivity.class);

        intent.putExtra("FromGame", isFromGame);
        intent.putExtra("autoBind", autoBind);
        intent.putExtra("account_id", accountId);

        activity.startActivityForResult(intent, 10001);
        activity.overridePendingTransition(0, 0);

    }

    public static void startWithAutoBind(Activity activity, boolean isFromGame, boolean autoBind) {

        // A null id makes the screen show the current account.
        start(activity, isFromGame, autoBind, null);

    }

    private void togglePhoneBinding(boolean isToBind) {

        if (isToBind) {

            final String machineCode = AccountStore.getInstance().getMachineCode();

            // An empty machine code, or the literal text "null", opens the full binding dialog;
            // any other value asks LoginManager2 for a phone by machine code.
            if (TextUtils.isEmpty(machineCode) || machineCode.equals("null")) {

                startPhoneFlow();

            } else {

                LoginManager2.getInstance().fetchPhoneByMachineCode(accountData.mid, accountData.mKey, machineCode);

            }

            // The bind action is reported in both bind branches, but not when unbinding.
            LoginManager2.getInstance().reportAction(getString(R.string.action_btn_bind_phone));

        } else {

            LoginManager2.getInstance().showCancelBindingDialog(accountData.mid, accountData.mKey, accountData.bindPhoneNumber);

        }

    }

    private void toggleSmsLock(boolean toLock) {

        long syncTime = AccountStore.getInstance().getSyncTime();

        // Does nothing unless a phone is bound and the countdown from the stored sync time has
        // finished.
        if (!AccountHelper.hasBindPhone(accountData)
                || !SdkChecks.isCountdownFinished(syncTime)) return;

        if (toLock) {

            LoginManager2.getInstance().reportAction(getString(R.string.action_btn_unsms));

            LoginManager2.getInstance().showCloseLockDialog(accountData.mid, accountData.mKey, accountData.bindPhoneNumber);

        } else {

            LoginManager2.getInstance().reportAction(getString(R.string.action_btn_sms));

            LoginManager2.getInstance().onSmsAction(accountData.mid, accountData.mKey, accountData.bindPhoneNumber, true);

        }

    }

    /**
     * Re-reads everything from the account each time, so it is safe to call after a reload or a
     * profile update.
     */
    private void bindAccount(final AccountData account) {

        if (account != null) {

            this.accountData = account;

            final String userName = AccountHelper.getDisplayName(account);

            AccountHelper.loadAvatar(account, this.userIcon.getMainView());

            final String loginType = account
                    .getSelectedLoginType()
                    .getName();

            final String loginStatus = ResourceUtils.getLocalizedString(
                    isLoggedIn() ? R.string.SigningIn : R.string.CanLogin);

            // Login type name and login status are joined by two tabs, for example
            // "Phone\t\tSigning in".
            this.loginTypeText.setText(loginType + "\t\t" + loginStatus);

            AccountHelper.loadLoginIcon(account, this.userIcon.getSubView());

            this.gameIcon.setImageDrawable(OinKeyConfig.getInstance().getAppIcon());
            this.gameNameText.setText(OinKeyConfig.getInstance().getAppName());

            this.userNameText.setText(userName);

            final String lastLoginText = getString(R.string.LastLoginDate) + "\t:\t\t" + ResourceUtils.formatDate(account.loginTime);

            this.lastGameTimeText.setText(lastLoginText);

            // needsBindPhone decides whether the phone row is enabled and colored and whether its
            // arrow shows; hasBindPhone decides the label, the hint and the SMS row.
            this.bindPhoneLayout.setEnabled(AccountHelper.needsBindPhone(account));
            this.bindPhoneText.setTextColor(getResources().getColor(
                    AccountHelper.needsBindPhone(account) ? R.color.detailPageDownBtnText : R.color.detailPageDownBtnUnclickText
            ));

            this.bindPhoneDetailText.setVisibility(AccountHelper.hasBindPhone(account) ? View.GONE : View.VISIBLE);

            this.bindPhoneText.setText(AccountHelper.hasBindPhone(account) ? R.string.CancelBinding : R.string.BindingPhoneNumberTitle);

            this.bindPhoneArrow.setVisibility(AccountHelper.needsBindPhone(account) ? View.VISIBLE : View.GONE);

            // Three cases: binding needed and bound gives icon_unlink, needed and unbound gives
            // icon_link, and not needed gives the disabled icon.
            this.linkIcon.setBackgroundResource(
                    AccountHelper.needsBindPhone(account) ?
                            AccountHelper.hasBindPhone(account) ? R.drawable.icon_unlink : R.drawable.icon_link
                            : R.drawable.icon_unlink_disable
            );

            this.smsLockLayout.setVisibility(AccountHelper.hasBindPhone(account) ? View.VISIBLE : View.GONE);

            // Bound with no SMS lock shows the pressed switch, bound with a lock shows the normal
            // switch, and unbound shows the disabled switch.
            this.smsLockSwitch.setBackgroundResource(
                    AccountHelper.hasBindPhone(account) ?
                            AccountHelper.hasNoSmsLock(account) ? R.drawable.switch_button_pressed : R.drawable.switch_button_normal
                            : R.drawable.switch_button_disable
            );

            // firstLoad limits the automatic bind to the first display, even though this method
            // runs again after each rotation reload and in onProfileUpdated.
            if (autoBind && !AccountHelper.hasBindPhone(account) && isLoggedIn() && firstLoad) {

                togglePhoneBinding(true);

            }

            // Cleared even when no automatic bind ran, so later binds never start one.
            this.firstLoad = false;

        } else {

            disableAccountViews();

        }

    }

    private AccountData getAccountFromIntent() {

        String accountId = getIntent().getStringExtra("account_id");

        // An absent or empty id gives the current account; otherwise the id is looked up in
        // AccountStore, and either path may return null.
        return TextUtils.isEmpty(accountId) ? AccountStore.getInstance().getCurrentAccount() : AccountStore.getInstance().findAccount(accountId);

    }

    private void finishWithPhoneResult() {

        // RESULT_OK is set only for a phone-number login whose shown account has no bound phone.
        // Otherwise the result is left as it was.
        if (accountData != null && !AccountHelper.hasBindPhone(accountData)
                && AccountStore.getInstance().getLoginType() == LoginType.PHONE_NUMBER) {

            setResult(RESULT_OK);

        }

    }

    @Override
    public void startPhoneFlow() {

        // Also reached from togglePhoneBinding when no usable machine code is stored.
        LoginManager2.getInstance().showBindPhoneNumberDialog(accountData.mid, accountData.mKey);

    }

    @Override
    public void onResult(FlagGroup flags) {

        int requestCode = flags.getRequestCode();

        // Only the storage request 10002 is handled; other codes are ignored.
        switch (requestCode) {
            case 10002: {

                if (flags.allEnabled()) {

                    LoginManager2.getInstance().reportAction(getString(R.string.action_btn_edit_photo));

                    Intent intent = new Intent(Intent.ACTION_PICK, null);

                    // Limits the picker to images in external media storage; the pick returns
                    // under 10003.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                    startActivityForResult(intent, 10003);

                } else {

                    // A result without a flag for this permission is ignored.
                    final Flag flag = flags.getFlag("android.permission.WRITE_EXTERNAL_STORAGE");

                    if (flag == null) return;

                    // The permission dialog is shown only when the system would show no rationale.
                    if (!flag.shouldShowRationale()) {

                        DialogManager.builder(getSupportFragmentManager()).setAdapter(permissionDialog).show("permission");

                    }

                }

                break;
            }
            default:
                break;
        }

    }

    /**
     * Greys out and blocks the rows and switches; the view fields must already be bound, which
     * holds because it is called only from bindAccount after initContent.
     */
    private void disableAccountViews() {

        this.bindPhoneLayout.setEnabled(false);

        this.bindPhoneText.setTextColor(getResources().getColor(R.color.ContentText));
        this.bindPhoneDetailText.setVisibility(View.GONE);
        this.bindPhoneArrow.setVisibility(View.GONE);

        this.linkIcon.setBackgroundResource(R.drawable.icon_unlink_disable);

        this.smsLockText.setTextColor(getResources().getColor(R.color.ContentText));
        this.smsLockSwitch.setBackgroundResource(R.drawable.switch_button_disable);

        this.smsLockSwitch.setClickable(false);

        this.userDetailLayout.setClickable(false);
        this.userIcon.setClickable(false);

    }

    private void requestStoragePermission() {

        // Request code 10002 routes the outcome to onResult through this activity as the callback.
        PermissionManager
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .setRequestCode(10002)
                .setCallback(this)
                .launch(this);

    }

    @Override
    public void refreshShownAccount() {

        // Uses the account stored at the last bind, not the intent.
        refreshAccount(accountData.mid, accountData.mKey);

    }

    @Override
    public void refreshAccount(final AccountData account) {

        // The update always runs on the UI thread, whatever thread calls refreshAccount.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                refreshAccount(account.mid, account.mKey);

            }

        });

    }

    /**
     * All refresh paths end here and call LoginManager2 with the mid and mKey.
     */
    private void refreshAccount(String mid, String mKey) {

        LoginManager2.getInstance().refreshAccount(mid, mKey);

    }

    @Override
    public void onProfileUpdated(String mid) {

        setLoading(false);

        // The account is read again from the store by the intent id, and the mid argument is not
        // used; a null account leaves the views as they are.
        AccountData account = getAccountFromIntent();

        if (account != null) {
            bindAccount(account);
        }

        // RESULT_OK is set even when no account was found, so the caller sees that a profile
        // update happened.
        setResult(RESULT_OK);

    }

    @Override
    public void startAvatarCrop(Uri src, Uri output) {

        // Stored so that the 10004 result can decode this file and then delete it.
        this.outputUri = output;

        // Putting both Uris in ClipData, together with the grant flags, lets the crop activity
        // read the source and write the output.
        ClipData clipData = ClipData.newRawUri("", output);

        clipData.addItem(new ClipData.Item(src));

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(src, "image/*");

        intent.setClipData(clipData);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // A square 1:1 crop scaled to 128 by 128; with return-data false the image is written to
        // the output Uri instead of being returned in the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 10004);

    }

    @Override
    protected boolean isReloadOnRotate() {
        // True makes each rotation inflate the layout for the new orientation and run initContent
        // and bindAccount again.
        return true;
    }
}
