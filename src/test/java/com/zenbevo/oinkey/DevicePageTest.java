/*
 * Tests the device list page, reached from the account page after two phone logins with one number
 * from two device names. It reuses AccountInfoTest's helpers, and turns fast login off before the
 * second login so the account page opens. Deleting a device is confirmed through the
 * notifyDeleteDevice dialog, and the test then polls until the list shrinks.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;

import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.devicepage.DevicePageActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    /**
     * Reads the device name from a row of the laid-out device list.
     */
    static String name(Activity page, int row) {
        return SdkTestSupport.text(SdkTestSupport.row(page, R.id.rv_device, row), R.id.tv_device_name);
    }

    @Test
    public void deviceIconListsThePhonesDevicesAndDeleteRemovesOne() {
        Activity game = AccountInfoTest.game();
        AccountInfoTest.loginPhone("+886912345604", "Old Phone");
        AccountInfoTest.waitForLogin(LoginType.PHONE_NUMBER);
        Oinkey.setFastLogin(false);
        AccountInfoTest.loginPhone("+886912345604", "Pixel");
        AccountPageActivity accounts = SdkTestSupport.opened(game, AccountPageActivity.class);
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.iv_device).getVisibility());

        SdkTestSupport.click(accounts.findViewById(R.id.iv_device));
        DevicePageActivity page = SdkTestSupport.opened(accounts, DevicePageActivity.class);
        // Three rows for two devices, and rows 0 and 2 carry the names. Comparing them as a set
        // means their order does not matter.
        assertEquals(3, SdkTestSupport.laidOut(page, R.id.rv_device).getAdapter().getItemCount());
        String deleted = name(page, 2);
        assertEquals(new HashSet<>(Arrays.asList("Old Phone", "Pixel")), new HashSet<>(Arrays.asList(name(page, 0), deleted)));

        SdkTestSupport.tap(page, R.id.rv_device, 2, R.id.iv_garbage);
        SdkTestSupport.press(page, "notifyDeleteDevice", R.id.btn_ok);
        // One row is left after the delete, and its name is not the deleted device's.
        SdkTestSupport.idleUntil("row removed", () -> SdkTestSupport.laidOut(page, R.id.rv_device).getAdapter().getItemCount() == 1);
        assertNotEquals(deleted, name(page, 0));
    }
}
