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

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_device_name)).getText().toString();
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
        RecyclerView list = SdkTestSupport.laidOut(page, R.id.rv_device);
        assertEquals(3, list.getAdapter().getItemCount());
        String deleted = name(list, 2);
        assertEquals(new HashSet<>(Arrays.asList("Old Phone", "Pixel")), new HashSet<>(Arrays.asList(name(list, 0), deleted)));

        SdkTestSupport.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_garbage));
        AccountInfoTest.press(page, "notifyDeleteDevice", null, R.id.btn_ok);
        SdkTestSupport.idleUntil("row removed", () -> SdkTestSupport.laidOut(page, R.id.rv_device).getAdapter().getItemCount() == 1);
        assertNotEquals(deleted, name(SdkTestSupport.laidOut(page, R.id.rv_device), 0));
    }
}
