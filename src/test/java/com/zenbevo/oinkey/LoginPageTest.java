/*
 * Opens the SDK's login page from a game started with three login platforms. It checks the list
 * rows, that the device icon is invisible, and that ticking the privacy mark is stored in
 * AccountStore. A cancelled result arriving before any platform is chosen must leave the page
 * open.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import state.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void loginPageShowsChosenPlatformsAndStoresPrivacyAgreement() {
        Activity game = SdkTestSupport.startGame(3, 103, 2);
        Oinkey.showSwitchAccount();
        LoginPageActivity page = SdkTestSupport.next(game, LoginPageActivity.class);

        // laidOut gives every row a view holder; without it findViewHolderForAdapterPosition could
        // return null for the later rows.
        RecyclerView list = SdkTestSupport.laidOut(page, R.id.rv_login);
        assertEquals(5, list.getAdapter().getItemCount());
        String[] labels = {page.getString(R.string.PlayNow), page.getString(R.string.PhoneNumber),
                page.getString(R.string.Facebook)};
        // Platform rows start at adapter position 1, so label i sits at i + 1; position 4 is the
        // privacy row tapped below.
        for (int i = 0; i < labels.length; i++) {
            TextView button = list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.btn_platform);
            assertEquals(labels[i], button.getText().toString());
        }
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_device).getVisibility());

        assertFalse(AccountStore.getInstance().isPrivacyAgreed());
        SdkTestSupport.tap(page, R.id.rv_login, 4, R.id.iv_check);
        assertTrue(AccountStore.getInstance().isPrivacyAgreed());

        // a result while no login platform was chosen yet (login type NONE) reaches no handler
        shadowOf(page).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
    }
}
