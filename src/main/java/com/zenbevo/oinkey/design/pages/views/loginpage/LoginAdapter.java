/*
 * Builds a login list for a RecyclerView: a title row first, one button row per allowed login
 * type, and an end row with a privacy-agreement check box and links to the policy and terms pages.
 * View types 0, 1 and 2 map positions to the title, platform and end holders. setLoginTypes turns
 * raw ids into LoginType values, so the caller must refresh the adapter afterwards. Tapping a
 * platform button passes the button's tagged LoginType to LoginManager2. Tapping the check box
 * flips the agreement flag in AccountStore and rebinds the end row, which reads the flag back.
 */
package com.zenbevo.oinkey.design.pages.views.loginpage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.privacypage.PrivacyActivity;
import com.zenbevo.oinkey.widget.DrawableButton;

import java.util.ArrayList;

import app.ui.links.TrailingSpaceLinkMovement;
import app.login2.LoginManager2;
import app.ui.span.ColoredClickableSpan;
import app.ui.span.ThrottledClickListener;
import state.AccountStore;
import app.login.ResourceUtils;

public class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Types shown between the title and end rows, in display order; a new adapter starts empty, so
     * it shows only those two rows.
     */
    private ArrayList<LoginType> loginTypes;
    
    public LoginAdapter() {
        loginTypes = new ArrayList<>();
    }
    
    /**
     * Maps each id through LoginType.getLoginType, keeping order and duplicates but dropping
     * GAME_CENTER and NONE; null ids give an empty list. Example: ids mapping to FACEBOOK, NONE
     * and GOOGLE give [FACEBOOK, GOOGLE].
     */
    private ArrayList<LoginType> convertToLoginTypes(@Nullable int[] ids) {
        ArrayList<LoginType> loginTypes = new ArrayList<>();
        if (ids != null) {
            for (int id : ids) {
                LoginType loginType = LoginType.getLoginType(id);
                if (loginType != LoginType.GAME_CENTER && loginType != LoginType.NONE) {
                    loginTypes.add(loginType);
                }
            }
        }
        return loginTypes;
    }
    
    /**
     * Swaps in a new list without notifying, so the caller must call notifyDataSetChanged, as
     * LoginPageActivity.onLayoutChanged does.
     */
    public void setLoginTypes(int[] ids) {
        loginTypes = convertToLoginTypes(ids);
    }
    
    @Override
    public int getItemCount() {
        // Two extra rows for the title and end; three login types give five rows, and an empty
        // list still gives two.
        return loginTypes.size() + 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // With five rows, position 0 is the title (0), positions 1 to 3 are platforms (1) and
        // position 4 is the end (2); with no types, positions 0 and 1 are title and end.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title row has nothing to bind.
        if (!(holder instanceof TitleViewHolder)) {
            if (holder instanceof EndViewHolder) {
                ((EndViewHolder) holder).bindText();
            } else {
                // Subtracts the title row, so position 1 reads loginTypes index 0.
                LoginType type = loginTypes.get(position - 1);
                ((PlatformViewHolder) holder).bindType(type);
            }
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any unknown view type falls through to the end row.
        switch (viewType) {
            case 0:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_title, parent, false);
                return new TitleViewHolder(titleView);
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_platform, parent, false);
                return new PlatformViewHolder(view);
            case 2:
            default: {
                View endView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_end, parent, false);
                return new EndViewHolder(endView);
            }
        }
    }
    
    class PlatformViewHolder extends RecyclerView.ViewHolder {
        
        private DrawableButton button;

        /**
         * One listener per holder reads the LoginType that bindType stored as the button's tag, so
         * a recycled holder always reports the type it currently shows.
         */
        private ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                LoginManager2.getInstance().onLoginTypeChanged((LoginType) v.getTag());
            }

        };
        
        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);
            findViews(itemView);
        }
        
        private void findViews(View itemView) {
            button = itemView.findViewById(R.id.btn_platform);
        }
        
        /**
         * Chooses the icon and label for the type; PHONE_NUMBER and any type not listed share the
         * phone icon and label.
         */
        private void bindType(LoginType loginType) {
            int imageRes;
            int titleRes;
            switch (loginType) {
                case FACEBOOK:
                    imageRes = R.drawable.login_icon_2_facebook;
                    titleRes = R.string.Facebook;
                    break;
                case IMMEDIATELY:
                    imageRes = R.drawable.login_icon_3_guest;
                    titleRes = R.string.PlayNow;
                    break;
                case GOOGLE:
                    imageRes = R.drawable.login_icon_6_google;
                    titleRes = R.string.Google;
                    break;
                case TWITTER:
                    imageRes = R.drawable.login_icon_8_twitter;
                    titleRes = R.string.Twitter;
                    break;
                case GAME_CENTER:
                    imageRes = R.drawable.login_icon_9_gamecenter;
                    titleRes = R.string.GameCenter;
                    break;
                case APPLE:
                    imageRes = R.drawable.login_icon_11_apple;
                    titleRes = R.string.Apple;
                    break;
                default:
                case PHONE_NUMBER:
                    imageRes = R.drawable.login_icon_103_phone;
                    titleRes = R.string.PhoneNumber;
                    break;
            }
            if (imageRes != 0 && titleRes != 0) {
                // The tag is set before the listener so a click finds the type of this binding.
                button.setTag(loginType);
                
                Drawable imageDrawable = itemView.getResources().getDrawable(imageRes);
                button.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
                button.setText(ResourceUtils.getLocalizedString(titleRes));
                // Keeps the localized label's own letter case instead of forcing capitals.
                button.setAllCaps(false);
                button.setOnClickListener(clickListener);
            }
        }
    }
    
    class EndViewHolder extends RecyclerView.ViewHolder {
        
        private TextView contentView;
        private ImageView checkImage;
        
        public EndViewHolder(@NonNull View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.iv_check);
            contentView = itemView.findViewById(R.id.tv_check_content);
            
            // Instance field initializers run after super() and before the rest of this body, so
            // checkListener, declared below, is already set here.
            checkImage.setOnClickListener(checkListener);
        }
        
        /**
         * Turns the first occurrence of the localized policy and terms titles inside the row's
         * text into colored clickable links, then syncs the check box with the stored agreement
         * flag.
         */
        private void bindText() {
            String text = contentView.getText().toString();
            String privacyText = ResourceUtils.getLocalizedString(R.string.PrivacyPolicy);
            String termsText = ResourceUtils.getLocalizedString(R.string.TermsOfUse);
            int privacyStartIndex = text.indexOf(privacyText);
            // Example: in "Agree to Privacy Policy", "Privacy Policy" starts at 9, so the span
            // covers 9 to 23; the ends are used only once both starts are found.
            int privacyEndIndex = privacyStartIndex + privacyText.length();
            int termsStartIndex = text.indexOf(termsText);
            int termsEndIndex = termsStartIndex + termsText.length();
            
            // If either title is missing from the text, it stays plain and no links are added.
            if (termsStartIndex != -1 && privacyStartIndex != -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(text);
                ColoredClickableSpan privacySpan = createLinkSpan(privacyListener);
                builder.setSpan(privacySpan, privacyStartIndex, privacyEndIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                ColoredClickableSpan termsSpan = createLinkSpan(termsListener);
                builder.setSpan(termsSpan, termsStartIndex, termsEndIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(builder);
                // A TextView needs a movement method for its clickable spans to receive taps.
                contentView.setMovementMethod(new TrailingSpaceLinkMovement());
            }
            // Runs whether or not links were added, so the box always shows the flag held in
            // AccountStore.
            checkImage.setSelected(AccountStore.getInstance().isPrivacyAgreed());
        }
    
    
        private OnClickListener checkListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new value is the opposite of what the box shows; it is saved first, then the
                // last row is rebound so bindText reads it back from the store.
                boolean checked= !view.isSelected();
                AccountStore.getInstance().setPrivacyAgreed(checked);
                notifyItemChanged(getItemCount()-1);
            }
        };
        
        // 链接的点击事件。
        private OnClickListener privacyListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // startPrivacy needs an Activity, so the link view's context is cast to one.
                PrivacyActivity.startPrivacy((Activity) view.getContext(), PrivacyActivity.PAGE_PRIVACY_POLICY);
            }
        };
    
        private OnClickListener termsListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.startPrivacy((Activity) v.getContext(), PrivacyActivity.PAGE_TERMS);
    
            }
        };
    
        /**
         * Wraps the listener in a span colored with LinkText, taken from the row's own context.
         */
        private ColoredClickableSpan createLinkSpan(OnClickListener listener) {
            ColoredClickableSpan span = new ColoredClickableSpan(listener);
            span.setLinkColor(ContextCompat.getColor(itemView.getContext(), R.color.LinkText));
            return span;
        }
    }
    
    class TitleViewHolder extends RecyclerView.ViewHolder {
        
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
