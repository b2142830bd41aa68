package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.devicepage.DevicePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    static RecyclerView list(Activity page) {
        RecyclerView list = page.findViewById(R.id.rv_device);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void deviceIconListsThePhonesDevicesAndDeleteRemovesOne() {
        Activity game = AccountInfoTest.game();
        AccountInfoTest.loginPhone("+886912345604", "Old Phone");
        AccountInfoTest.waitForLogin(LoginType.PHONE_NUMBER);
        Oinkey.setFastLogin(false);
        AccountInfoTest.loginPhone("+886912345604", "Pixel");
        SdkTestSupport.idleUntil("account page", () -> shadowOf(game).peekNextStartedActivity() != null);
        AccountPageActivity accounts = SdkTestSupport.next(game, AccountPageActivity.class);
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.iv_device).getVisibility());

        SdkTestSupport.click(accounts.findViewById(R.id.iv_device));
        SdkTestSupport.idleUntil("device page", () -> shadowOf(accounts).peekNextStartedActivity() != null);
        DevicePageActivity page = SdkTestSupport.next(accounts, DevicePageActivity.class);
        RecyclerView list = list(page);
        assertEquals(3, list.getAdapter().getItemCount());

        View row = list.findViewHolderForAdapterPosition(2).itemView;
        String deleted = ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
        SdkTestSupport.click(row.findViewById(R.id.iv_garbage));
        AccountInfoTest.press(page, "notifyDeleteDevice", null, R.id.btn_ok);
        SdkTestSupport.idleUntil("row removed", () -> list(page).getAdapter().getItemCount() == 1);
        View kept = list(page).findViewHolderForAdapterPosition(0).itemView;
        assertNotEquals(deleted, ((TextView) kept.findViewById(R.id.tv_device_name)).getText().toString());
    }
}
