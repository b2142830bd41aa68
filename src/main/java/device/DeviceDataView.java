package device;

import com.zenbevo.oinkey.core.serializables.DeviceDataResult;

import view.BaseView;

/**
 * View that receives the device data result to display it.
 */
public interface DeviceDataView extends BaseView {

    void showDeviceData(DeviceDataResult deviceDataResult);
}
