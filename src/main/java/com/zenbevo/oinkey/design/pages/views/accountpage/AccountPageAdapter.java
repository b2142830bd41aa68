/*
 * Adapter for the account page that splits accounts into a top section and an "other" section,
 * each with its own title row. setAccounts fills both lists and records the first account's mid.
 * getItemCount and getItemViewType then turn the two lists into one flat row order. Each holder
 * maps its adapter position back to a list index, and its click listeners read that index from
 * view tags. Clicks call LoginManager2 to enter with an account, open the account's info page, or
 * show the login alert for a new account.
 */
package com.zenbevo.oinkey.design.pages.views.accountpage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;
import com.zenbevo.oinkey.widget.CircleView;

import app.login.AccountHelper;
import app.login.ResourceUtils;
import app.login2.LoginManager2;
import app.ui.span.ThrottledClickListener;
import state.AccountStore;
import state.OinKeyConfig;

import java.util.ArrayList;
import java.util.List;

public class AccountPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Accounts shown in the top section; all accounts when the channel is empty.
     */
    private List<AccountData> recordedAccounts;
    /**
     * Accounts without a record, filled only when the channel is non-empty; otherwise it stays an
     * empty list.
     */
    private List<AccountData> newAccounts;
    /**
     * Starts empty so getCurrentMid never returns null before accounts are set.
     */
    private String currentMid = "";

    /**
     * Rebuilds both lists from scratch on every call, so earlier contents never linger.
     */
    private void fillAccounts(@NonNull List<AccountData> accounts) {
        this.recordedAccounts = new ArrayList<>();
        this.newAccounts = new ArrayList<>();

        // With no channel, no split is made and every account goes to the top section.
        if (!TextUtils.isEmpty(OinKeyConfig.getInstance().getChannel())) {
            for (AccountData account : accounts) {
                if (account.hasRecord) {
                    recordedAccounts.add(account);
                } else {
                    newAccounts.add(account);
                }
            }
        } else {
            recordedAccounts.addAll(accounts);
        }
    }

    /**
     * Each non-empty section adds one title row plus its items. For example, 2 recorded and 3 new
     * accounts give 3 + 4 = 7 rows. Before setAccounts both lists are null, and the count is 0.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (!isEmpty(recordedAccounts)) { // top title + top item
            size += recordedAccounts.size() + 1;
        }

        if (!isEmpty(newAccounts)) {
            size += newAccounts.size() + 1; // others
        }

        return size;
    }

    /**
     * Row layout with 2 recorded and 3 new accounts: row 0 is a title, rows 1–2 are TOP, row 3 is
     * a title, and rows 4–6 are OTHER. With no recorded accounts, only row 0 is a title and all
     * later rows are OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        if (isEmpty(recordedAccounts)) {
            if (position == 0) {
                return Type.TITLE;
            }

            return Type.OTHER;
        }

        if (position == 0 || position == recordedAccounts.size() + 1) {
            return Type.TITLE;
        } else if (position < recordedAccounts.size() + 1) {
            return Type.TOP;
        }

        return Type.OTHER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder extends AccountBaseHolder, so the cast holds.
        if (holder != null) {
            ((AccountBaseHolder) holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TITLE or TOP gets the "other" layout.
        switch (viewType) {
            case Type.TITLE:
                return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_title, parent, false));
            case Type.TOP:
                return new AccountTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accountpage_top, parent, false));
            default:
                return new AccountOtherHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accountpage_other, parent, false));
        }
    }

    /**
     * The list is not notified here; the caller must refresh the RecyclerView, as onLayoutChanged
     * does by setting the adapter again.
     */
    public void setAccounts(List<AccountData> accounts) {
        fillAccounts(accounts);

        if (accounts != null && accounts.size() > 0) {
            // currentMid is the first account of the input list, taken before any split, so it may
            // be a new account. An empty or null list keeps the previous value.
            currentMid = accounts.get(0).mid;
        }
    }

    public String getCurrentMid() {
        return currentMid;
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private static class Type {
        static final int TITLE = 0;
        static final int TOP = 1;
        static final int OTHER = 2;
    }

    /**
     * base holder
     */
    private abstract class AccountBaseHolder extends RecyclerView.ViewHolder {
        AccountBaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected void bind() {

        }
    }

    private class TitleHolder extends AccountBaseHolder {
        private TextView titleView;
        private ImageView iconView;

        TitleHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        @Override
        protected void bind() {
            // Only the title at row 0 of a non-empty top section shows the app name, highlight
            // colour and app icon. Every other title shows the localized "other" title without an
            // icon.
            String title = isEmpty(recordedAccounts) || getAdapterPosition() != 0 ? ResourceUtils.getLocalizedString(R.string.otherTitle) : OinKeyConfig.getInstance().getAppName();
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), isEmpty(recordedAccounts) || getAdapterPosition() != 0 ? R.color.ContentTitle : R.color.GameNameInUse));
            titleView.setText(title);
            iconView.setVisibility(isEmpty(recordedAccounts) || getAdapterPosition() != 0 ? View.GONE : View.VISIBLE);
            iconView.setImageDrawable(OinKeyConfig.getInstance().getAppIcon());
        }
    }

    /**
     * top
     */
    private class AccountTopHolder extends AccountBaseHolder {
        private CircleView iconView;
        private TextView nameView;
        private TextView lastLoginView;
        private ImageView moreView;
        private View maskView;
        private Button enterButton;

        /**
         * The tag holds the index into recordedAccounts that bind set; entering passes that
         * account to LoginManager2.
         */
        private ThrottledClickListener enterClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                int position = (int) view.getTag();
                AccountData account = recordedAccounts.get(position);
                LoginManager2.getInstance().onAccountReady(account);
                LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_enter_the_game));
            }
        };

        /**
         * Used by both the whole row and the more icon. The view's context must be an Activity for
         * the cast before opening AccountInfoActivity.
         */
        private ThrottledClickListener moreClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                int position = (int) view.getTag();
                LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_look_more));
                AccountInfoActivity.start((Activity) view.getContext(), false, false, recordedAccounts.get(position).mid);
            }
        };

        AccountTopHolder(@NonNull View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            maskView = itemView.findViewById(R.id.mask);
            iconView = itemView.findViewById(R.id.cv_user_icon);
            nameView = itemView.findViewById(R.id.tv_user_name);
            lastLoginView = itemView.findViewById(R.id.tv_last_login);
            moreView = itemView.findViewById(R.id.iv_more);
            enterButton = itemView.findViewById(R.id.btn_go_play);

            itemView.setOnClickListener(moreClickListener);
            moreView.setOnClickListener(moreClickListener);
            enterButton.setOnClickListener(enterClickListener);
            // A listener makes the mask clickable, so taps on it are consumed instead of reaching
            // the row's own listener while the row is masked.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        }

        @Override
        protected void bind() {
            // Subtracting 1 skips the title at row 0; row 1 maps to recordedAccounts[0].
            AccountData accountData = recordedAccounts.get(getAdapterPosition() - 1);
            AccountHelper.loadAvatar(accountData, iconView.getMainView());

            // The login badge is shown only when the account's third-party type differs from the
            // current login type; otherwise resource 0 clears any badge left from a recycled row.
            if (accountData.thirdParty != AccountStore.getInstance().getLoginType().getValue()) {
                AccountHelper.loadLoginIcon(accountData, iconView.getSubView());
            } else {
                iconView.getSubView().setImageResource(0);
            }

            nameView.setText(AccountHelper.getDisplayName(accountData));

            String lastLogin = ResourceUtils.getLocalizedString(R.string.LastLoginDate) + "\t:\t" + ResourceUtils.formatDate(accountData.loginTime);
            lastLoginView.setText(lastLogin);

            // All three tags get the same list index so each listener can look up the account.
            itemView.setTag(getAdapterPosition() - 1);
            moreView.setTag(getAdapterPosition() - 1);
            enterButton.setTag(getAdapterPosition() - 1);

            // Under phone-number login, accounts without a bound phone are covered by the mask and
            // cannot enter.
            boolean shouldHide = !AccountHelper.hasBindPhone(accountData) && AccountStore.getInstance().getLoginType() == LoginType.PHONE_NUMBER;
            maskView.setVisibility(shouldHide ? View.VISIBLE : View.GONE);
            enterButton.setEnabled(!shouldHide);
        }

    }

    private class AccountOtherHolder extends AccountBaseHolder {
        private CircleView iconView;
        private TextView nameView;
        private TextView gameView;
        private Button startButton;
        private View dividerView;

        private ThrottledClickListener startClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                int position = (int) view.getTag();
                AccountData account = newAccounts.get(position);
                LoginManager2.getInstance().showLoginAlert(account);
                LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_new_game));
            }
        };

        AccountOtherHolder(@NonNull View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            iconView = itemView.findViewById(R.id.cv_user_icon);
            nameView = itemView.findViewById(R.id.tv_user_name);
            gameView = itemView.findViewById(R.id.tv_last_game);
            dividerView = itemView.findViewById(R.id.v_divider);
            startButton = itemView.findViewById(R.id.btn_go_start);
            startButton.setOnClickListener(startClickListener);
        }

        @Override
        protected void bind() {
            // topSize counts the rows before the first new account: 1 (title) without recorded
            // accounts, otherwise title + recorded rows + second title. With 2 recorded, topSize
            // is 4, so row 4 maps to newAccounts[0].
            int topSize = isEmpty(recordedAccounts) ? 1 : recordedAccounts.size() + 2;
            int pos = getAdapterPosition() - topSize;

            AccountData accountData = newAccounts.get(pos);
            AccountHelper.loadAvatar(accountData, iconView.getMainView());

            if (accountData.thirdParty != AccountStore.getInstance().getLoginType().getValue()) {
                AccountHelper.loadLoginIcon(accountData, iconView.getSubView());
            } else {
                iconView.getSubView().setImageResource(0);
            }

            // The divider is hidden only on the last row of the list.
            dividerView.setVisibility(getAdapterPosition() == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            nameView.setText(AccountHelper.getDisplayName(accountData));

            String lastPlayedGameName = ResourceUtils.getLocalizedString(R.string.LastLoginGame) + "\t:\t" + accountData.lastGame;
            gameView.setText(lastPlayedGameName);

            // The start listener reads this index into newAccounts.
            startButton.setTag(pos);
        }
    }

    /**
     * Treats null as empty, because both lists are null until setAccounts runs.
     */
    private boolean isEmpty(List<?> data) {
        return data == null || data.size() == 0;
    }
}
