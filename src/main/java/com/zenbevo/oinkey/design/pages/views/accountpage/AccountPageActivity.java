/*
 * Shows the stored accounts for the current login type in a RecyclerView and passes user actions
 * to LoginManager2. initContent builds the adapter, reports the screen and requests profiles for
 * every stored account mid. onProfilesLoaded then redraws the rows, and onLayoutChanged reloads
 * the account list from AccountStore into the adapter. The secondary button fetches devices for
 * the adapter's current mid, so it depends on accounts having been set through onLayoutChanged
 * first.
 */
package com.zenbevo.oinkey.design.pages.views.accountpage;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;

import app.login.ResourceUtils;
import app.login2.LoginManager2;
import loading.LoadingView;
import state.AccountStore;

public class AccountPageActivity extends BaseActivity implements LoadingView {
    private RecyclerView recyclerView;
    private AccountPageAdapter adapter;

    /**
     * Callback for the profile request made in initContent; the null check covers a callback that
     * arrives before initContent has created the adapter.
     */
    @Override
    public void onProfilesLoaded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_account_page_;
    }

    @Override
    protected int getLoadingMaskRes() {
        return R.color.Mask;
    }

    @Override
    protected String getTitleText() {
        // The page title is the name of the login type held in AccountStore, not a fixed string.
        return AccountStore.getInstance().getLoginType().getName();
    }

    @Override
    protected void onSecondaryClick() {
        // getCurrentMid is the mid of the first account passed to setAccounts, or an empty string
        // if setAccounts never got a non-empty list.
        LoginManager2.getInstance().fetchDevices(AccountStore.getInstance().findAccount(adapter.getCurrentMid()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 10001 returns RESULT_OK, the list is rebuilt from AccountStore the same way
        // as on a layout change.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            onLayoutChanged(isPortrait());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean canFinish() {
        // Reports the leave action and always lets the page close.
        LoginManager2.getInstance().reportAction(getString(R.string.action_btn_leave_account_list));
        return true;
    }

    @Override
    public void onLayoutChanged(boolean isPortrait) {
        // Refills both account sections from AccountStore; setAccounts itself does not notify the
        // adapter.
        adapter.setAccounts(AccountStore.getInstance().getAccounts());
        // Setting the adapter again makes the RecyclerView rebind every row against the refilled
        // lists.
        recyclerView.setAdapter(adapter);
        // The device icon is shown only for phone-number logins.
        setDeviceIconVisible(AccountStore.getInstance().getLoginType() == LoginType.PHONE_NUMBER);
    }

    @Override
    protected void initContent() {
        adapter = new AccountPageAdapter();
        recyclerView = findViewById(R.id.rv_account);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The two requests below run only once, when the content is first built.
        LoginManager2.getInstance().fetchPlatformData();

        LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_account_list_page));
        // Profiles are requested for every stored mid; their arrival triggers onProfilesLoaded.
        LoginManager2.getInstance().requestProfiles(AccountStore.getInstance().getAccountMids(), false);
    }

}
