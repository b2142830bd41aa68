/*
 * Device management page that shows the device list of one account through DeviceAdapter. start
 * stores the DeviceResult in AccountStore before opening the page, and onLayoutChanged reads it
 * back into the adapter and reports the screen. After a delete is confirmed, the removeDevice
 * callback removes the row by serial number on the UI thread.
 */
package com.zenbevo.oinkey.design.pages.views.devicepage;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.serializables.DeviceDataResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;

import app.login.ResourceUtils;
import app.login2.LoginManager2;
import device.DeviceDataView;
import state.AccountStore;

public class DevicePageActivity extends BaseActivity implements DeviceDataView {

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;

    @Override
    public void onLayoutChanged(boolean isPortrait) {
        // The result comes from AccountStore, where start put it, not from the intent.
        DeviceResult result = AccountStore.getInstance().getDeviceResult();
        adapter.setResult(result);

        LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_device_page));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_drivce_mgr_page_;
    }

    @Override
    protected int getLoadingMaskRes() {
        return R.color.Mask;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.DeviceManagement);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean canFinish() {
        LoginManager2.getInstance().reportAction(getString(R.string.action_btn_leave_device));
        // Reports the leave action, then lets BaseActivity decide whether the page closes.
        return super.canFinish();
    }

    @Override
    protected void initContent() {
        recyclerView = findViewById(R.id.rv_device);
        // Created here, before onLayoutChanged and removeDevice use it.
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public static void start(Activity activity, DeviceResult deviceResult) {
        // Must be stored before the activity starts so onLayoutChanged can find it.
        AccountStore.getInstance().setDeviceResult(deviceResult);
        Intent intent = new Intent(activity, DevicePageActivity.class);
        activity.startActivity(intent);
        // Zero animations make the page switch without a transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void removeDevice(final DeviceDataResult dataResult) {
        // runOnUiThread moves the adapter change and its RecyclerView notifications onto the main
        // thread, whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeDevice(dataResult.serialNumber);
            }
        });
    }
}
