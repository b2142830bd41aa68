/*
 * Builds the shared screen frame that every page here extends: a title bar, a loading overlay and
 * a container that holds the subclass layout. onCreate attaches the activity to LoginManager2,
 * copies the requested orientation of the ActivityStack's current activity, registers the
 * permission handler, then builds the frame and inflates the subclass layout. After each fresh
 * inflate, a posted runnable calls initContent and then onLayoutChanged. On a configuration change
 * the layout is inflated again only when isReloadOnRotate returns true. The system bars are hidden
 * again whenever their visibility changes. onDestroy may send account info to Unity, depending on
 * intent extras set in onBackPressed or by the caller.
 */
package com.zenbevo.oinkey.design.pages.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.zenbevo.oinkey.OinKeyLanguage;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;
import com.zenbevo.oinkey.widget.LoadingTextView;

import state.AccountStore;
import state.ActivityStack;
import state.OinKeyConfig;

import app.login.DefaultLocales;
import app.login.LogUtils;
import app.login.ResourceUtils;
import app.login.UnityMessenger;

import app.login2.LoginManager2;

import view.BaseView;

import app.ui.span.ThrottledClickListener;

import permission2.PermissionManager;

import callback.PermissionCallback;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, View.OnSystemUiVisibilityChangeListener {

    /**
     * Holds only the subclass layout; loadLayout treats a first child here as proof that a layout
     * is already in place.
     */
    private FrameLayout contentContainer;

    private RelativeLayout titleBar;

    private TextView titleText;

    private ImageView iconView;

    private ImageView backButton;

    private ImageView deviceIcon;

    private LoadingTextView loadingView;

    private String loadingMessage;

    /**
     * Created with the field so that onCreate can register it and onRequestPermissionsResult can
     * forward results to the same instance.
     */
    private PermissionCallback permissionHandler = PermissionCallback.Factory.create();

    private void restoreOrientation(Activity topActivity) {

        // A null activity means there is nothing to copy, so the default orientation stays.
        if (topActivity == null) return;

        try {
            setRequestedOrientation(topActivity.getRequestedOrientation());
        } catch (Exception e) {
            LogUtils.logDebug(e.getMessage());
        }

    }

    /**
     * Runs after every fresh inflate, once initContent has run, and also directly when loadLayout
     * keeps the existing views, in which case initContent is not called again.
     */
    protected abstract void onLayoutChanged(boolean isPortrait);

    /**
     * A single shared instance, so removeCallbacks can cancel a run still pending from an earlier
     * loadLayout; two quick reloads then run initContent once.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {

            initContent();

            onLayoutChanged(isPortrait());

        }
    };

    private void loadLayout(boolean refresh) {
        // With refresh false and a layout already present, the views are kept and the subclass is
        // only told the current orientation.
        if (contentContainer.getChildAt(0) != null && !refresh) {
            onLayoutChanged(isPortrait());
            return;
        }

        contentContainer.removeAllViews();

        // getLayoutRes is asked on every inflate, so a subclass can return a different layout per
        // orientation; with attachToRoot true the returned view is contentContainer itself.
        View view = LayoutInflater.from(this).inflate(getLayoutRes(), contentContainer, true);

        view.removeCallbacks(layoutRunnable);

        // Posting delays initContent until the new views are attached and this setup pass has
        // returned.
        view.post(layoutRunnable);

    }

    @LayoutRes
    protected abstract int getLayoutRes();

    private void hideSystemUi() {

        // These flags are set again in onSystemUiVisibilityChange, so any change to bar visibility
        // is followed by hiding the bars again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    }

    private ThrottledClickListener backListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            onBackPressed();

        }
    };

    private ThrottledClickListener deviceIconListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            onSecondaryClick();

        }
    };

    private void initViews() {

        // The listener and flags go on the decor view before setContentView, and all view fields
        // are bound before loadLayout needs them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        hideSystemUi();

        setContentView(R.layout.activity_base);

        contentContainer = findViewById(R.id.fl_container);

        titleBar = findViewById(R.id.rl_title);

        titleText = findViewById(R.id.tv_title);

        iconView = findViewById(R.id.iv_icon);

        backButton = findViewById(R.id.iv_back);

        deviceIcon = findViewById(R.id.iv_device);

        loadingView = findViewById(R.id.tv_loading);

        loadingView.setNoOfDots(3);

        backButton.setOnClickListener(backListener);

        deviceIcon.setOnClickListener(deviceIconListener);

        // The resource getters are read only once, here; a later mask change must go through
        // setLoadingBackgroundColor.
        titleBar.setBackground(ContextCompat.getDrawable(this, getTitleBarBackgroundRes()));

        loadingView.setBackgroundColor(ContextCompat.getColor(this, getLoadingMaskRes()));

        titleText.setText(getTitleText());

        iconView.setImageDrawable(OinKeyConfig.getInstance().getAppIcon());

        loadingMessage = ResourceUtils.getLocalizedString(R.string.Loading);

        loadingView.setLoadText(loadingMessage);

        // Must come after iconView is found; subclasses that want the icon call
        // setIconVisible(true) later.
        setIconVisible(false);

        loadLayout(true);

    }

    @Override
    protected void attachBaseContext(Context base) {

        // The locale comes from the language stored in OinKeyConfig, which is matched to an
        // OinKeyLanguage value.
        Context localized = DefaultLocales.applyLocale(base,
                OinKeyLanguage.findLocaleByValue(OinKeyConfig.getInstance().getLanguage()));

        // Captured once so that the wrapper below can copy it over any later override
        // configuration.
        final Configuration localizedConfiguration = localized.getResources().getConfiguration();

        // Keeps the localized configuration when AppCompat applies its own override.
        super.attachBaseContext(new ContextThemeWrapper(localized, R.style.Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {

                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(localizedConfiguration);
                }

                super.applyOverrideConfiguration(overrideConfiguration);

            }
        });

    }

    protected String getTitleText() {
        return "";
    }

    protected final void setIconVisible(boolean isVisible) {

        iconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    protected final void setDeviceIconVisible(boolean isVisible) {

        deviceIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

    }

    protected final void setBackButtonVisible(boolean isVisible) {

        backButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

    }

    @ColorRes
    protected int getLoadingMaskRes() {
        return R.color.MaskLoading;
    }

    @DrawableRes
    protected int getTitleBarBackgroundRes() {
        return R.drawable.title_bar_back_ground;
    }

    protected final void setLoadingBackgroundColor(@ColorRes int color) {

        loadingView.setBackgroundColor(ContextCompat.getColor(this, color));

    }

    protected final void setTitleBarVisible(boolean isVisible) {

        titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    protected final boolean isLoggedIn() {
        return AccountStore.getInstance().hasAccount();
    }

    protected final boolean isPortrait() {

        // Reads the application context configuration, not this activity's own.
        return this.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        if (canFinish()) {

            // The "feedback" extra is true when this is the only activity on the stack; onDestroy
            // reads it to decide whether to notify Unity.
            getIntent().putExtra("feedback", ActivityStack.getInstance().getActivityCount() == 1);

            finish();

            // Zero resources remove the closing animation.
            overridePendingTransition(0, 0);

        }

    }

    protected boolean canFinish() {
        return true;
    }

    protected boolean isReloadOnRotate() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // With reload off, only onLayoutChanged runs; with reload on, it runs later from the
        // posted runnable, after onOrientationChanged below has already run.
        loadLayout(isReloadOnRotate());

        // Orientation values other than landscape and portrait call no hook.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {

                onOrientationChanged(false);

                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {

                onOrientationChanged(true);

                break;
            }
        }

    }

    protected void onOrientationChanged(boolean isPortrait) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginManager2.getInstance().attachView(this);

        // Runs before initViews so the new screen opens in the orientation of the activity below
        // it.
        restoreOrientation(ActivityStack.getInstance().getCurrentActivity());

        PermissionManager.register(permissionHandler);

        initViews();

    }

    @Override
    protected void onDestroy() {

        LoginManager2.getInstance().detachView(this);

        // Account info goes to Unity unless otherPagesRemain holds or login_success is set.
        // otherPagesRemain is false when this activity was the only one on the stack at back press
        // ("feedback"), or when "stack_size" is absent and ActivityStack reports zero activities.
        boolean otherPagesRemain = !getIntent().getBooleanExtra("feedback", false)
                && (getIntent().getBooleanExtra("stack_size", false)
                || ActivityStack.getInstance().getActivityCount() != 0);

        // A caller can set login_success to keep the Unity notification from being sent.
        boolean isLoginSuccess = getIntent().getBooleanExtra("login_success", false);

        if (!otherPagesRemain && !isLoginSuccess) {

            UnityMessenger.sendAccountInfo(getPageType());

        }

        // Stops the loading view before the activity is torn down.
        setLoading(false);

        super.onDestroy();

    }

    /**
     * Page codes sent to Unity: login page 0, account page 1, account info 2, any other page 3.
     */
    private int getPageType() {

        if (this instanceof LoginPageActivity) {
            return 0;
        } else if (this instanceof AccountPageActivity) {
            return 1;
        } else if (this instanceof AccountInfoActivity) {
            return 2;
        } else {
            return 3;
        }

    }

    @Override
    public void setLoading(boolean isLoading) {

        if (!isLoading) {
            loadingView.stop();
        } else {
            loadingView.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        setLoading(false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHandler != null) {

            permissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also called in onCreate, so a first launch calls attachView twice in a row.
        LoginManager2.getInstance().attachView(this);

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        hideSystemUi();

    }

    protected void onSecondaryClick() {

    }

    /**
     * Called only after a fresh inflate, from layoutRunnable, so subclasses bind their views here.
     */
    protected abstract void initContent();

}
