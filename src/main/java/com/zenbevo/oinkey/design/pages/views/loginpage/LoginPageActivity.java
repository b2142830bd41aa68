/*
 * Login screen that lists LoginAdapter rows in a grid with one column in portrait and two in
 * landscape, where the title and end rows span both columns. initContent builds the list and asks
 * LoginManager2 to fetch platform data. onLayoutChanged refills the adapter from the configured
 * ids. On the first layout, unless started as a switch, it also starts login with the configured
 * type when privacy is already agreed. requestLogin gates each chosen login behind the agreement.
 * startLogin stores the type in AccountStore and calls the handler from LoginPlatformRegistry, and
 * onActivityResult later forwards results to the handler for that stored type.
 */
package com.zenbevo.oinkey.design.pages.views.loginpage;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;
import com.zenbevo.oinkey.others.SpaceItemDecoration;

import app.login2.LoginManager2;
import loginselect.LoginTypeView;
import app.login.base.LoginPlatform;
import state.AccountStore;
import state.LoginPlatformRegistry;
import state.OinKeyConfig;

public class LoginPageActivity extends BaseActivity implements LoginTypeView {
    private RecyclerView recyclerView;
    private LoginAdapter adapter;
    private SpaceItemDecoration decoration;
    private GridLayoutManager layoutManager;
    /**
     * Makes the automatic login in onLayoutChanged run at most once per activity instance.
     */
    private boolean firstEnter = true;
    /**
     * Read once when the instance is created; later layout changes reuse these same ids.
     */
    private int[] selectIds = OinKeyConfig.getInstance().getSelectedIds();
    
    /**
     * The "switch" extra, when true, suppresses the automatic login on first layout; the zero
     * transition arguments open the page with no animation.
     */
    public static void startLoginPage(Activity activity, boolean isSwitch) {
        Intent intent = new Intent(activity, LoginPageActivity.class);
        intent.putExtra("switch", isSwitch);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    
    @Override
    protected int getLayoutRes() {
        return isPortrait() ? R.layout.activity_login_page_portrait : R.layout.activity_login_page_horizon;
    }
    
    @Override
    protected boolean canFinish() {
        // Reports the leave action each time finishing is checked, then always allows it.
        LoginManager2.getInstance().reportAction(getString(R.string.action_btn_leave_login));
        return true;
    }
    
    @Override
    protected boolean isReloadOnRotate() {
        return true;
    }
    
    @Override
    protected String getTitleText() {
        final String title = OinKeyConfig.getInstance().getAppName();
        // Besides returning the title, stores the same app name as the config's region.
        OinKeyConfig.getInstance().setRegion(title);
        return title;
    }
    
    @Override
    protected void initContent() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.login_button_space);
        adapter = new LoginAdapter();
        recyclerView = findViewById(R.id.rv_login);
        decoration = new SpaceItemDecoration(spacing, spacing, spacing, 0);
        // Starts with one column; onLayoutChanged sets the real count for the orientation.
        layoutManager = new GridLayoutManager(this, 1);
        // The spanSizeLookup field is initialized at construction, so it is already set here.
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        LoginManager2.getInstance().fetchPlatformData();
        LoginManager2.getInstance().reportScreen(getString(R.string.screen_login_page));
    }
    
    @Override
    public void onLayoutChanged(boolean isPortrait) {
        // Reloads the types, sets the column count, then notifies, since setLoginTypes itself does
        // not.
        adapter.setLoginTypes(selectIds);
        layoutManager.setSpanCount(isPortrait ? 1 : 2);
        adapter.notifyDataSetChanged();
        Intent intent = getIntent();
        // A missing extra counts as not a switch.
        boolean isSwitch = intent.getBooleanExtra("switch", false);
        if (firstEnter && !isSwitch) {
            LoginType type = OinKeyConfig.getInstance().getLoginType();
            boolean isPrivacyAgreed = AccountStore.getInstance().isPrivacyAgreed();
            // Needs both the agreement and a stored type other than null or NONE; this path skips
            // requestLogin, so no mask color change or action report happens.
            if (isPrivacyAgreed && type != null && type != LoginType.NONE) {
                startLogin(type);
            }
            // Cleared even when no login starts, so a later layout change never tries again.
            firstEnter = false;
        }
    }
    
    @Override
    protected int getLoadingMaskRes() {
        return R.color.MaskLoading;
    }
    
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // In two columns the title (0) and end (last) rows take both; example: four types give
            // six items, positions 0 and 5 span 2 and positions 1 to 4 pair up. In one column
            // every item spans 1.
            boolean shouldSpan = layoutManager.getSpanCount() == 2 && (position == 0 || position == adapter.getItemCount() - 1);
            return shouldSpan ? 2 : 1;
        }
    };
    
    /**
     * Maps a type to its action-report string; types without an entry return -1.
     */
    private int getLoginTextRes(LoginType loginType) {
        switch (loginType) {
            case FACEBOOK:
                return R.string.action_btn_login_facebook;
            case IMMEDIATELY:
                return R.string.action_btn_login_guest;
            case GOOGLE:
                return R.string.action_btn_login_google;
            case TWITTER:
                return R.string.action_btn_login_twitter;
            case APPLE:
                return R.string.action_btn_login_apple;
            case PHONE_NUMBER:
                return R.string.action_btn_login_phone;
            default:
                return -1;
        }
    }
    
    @Override
    public void startPhoneFlow() {
        LoginManager2.getInstance().showPhoneNumberDialog();
    }
    
    private void startLogin(LoginType type) {
        // The type is stored before the handler lookup, so it is saved even when no handler
        // exists, and onActivityResult uses it later.
        AccountStore.getInstance().setLoginType(type);
        LoginPlatform loginPlatform = LoginPlatformRegistry.getInstance().getHandler(type);
        if (loginPlatform == null) {
            return;
        }
        loginPlatform.login();
    }
    
    @Override
    public void requestLogin(LoginType type) {
        boolean isPrivacyAgreed = AccountStore.getInstance().isPrivacyAgreed();
        // Without agreement, no login starts and only the warning is shown.
        if (isPrivacyAgreed) {
            // Sets the loading mask color before the handler may show loading.
            setLoadingBackgroundColor(R.color.Mask);
            LoginManager2.getInstance().reportAction(getString(getLoginTextRes(type)));
            startLogin(type);
        } else {
            LoginManager2.getInstance().showPrivacyWarning();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the handler of the last stored login type, if it has one.
        LoginType loginType = AccountStore.getInstance().getLoginType();
        LoginPlatform plat = LoginPlatformRegistry.getInstance().getHandler(loginType);
        if (plat != null) {
            plat.onActivityResult(requestCode, resultCode, data);
        }
    }
}
