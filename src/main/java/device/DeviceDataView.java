package device;

import com.zenbevo.oinkey.core.serializables.DeviceDataResult;

import view.BaseView;

/**
 * View that removes the device row whose serial the result names.
 */
public interface DeviceDataView extends BaseView {

    void removeDevice(DeviceDataResult deviceDataResult);
}
