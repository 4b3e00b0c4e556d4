package com.fenberia.callforwarder.model;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.fenberia.baseapplib.BaseApplication;
import com.fenberia.baseapplib.model_view.BaseViewModel;
import com.fenberia.callforwarder.core.AppSettings;
import com.fenberia.callforwarder.core.Core;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

/**
 * Base of the app's view models. The statics serve Core, which has no view model of its own.
 */
public class AppViewModel extends BaseViewModel<Repository> {

    /**
     * The remote device a request by SMS was last sent to; its reply is checked against it.
     */
    protected static final MutableLiveData<DeviceInfo> currentDeviceInfo = new MutableLiveData<>();

    public AppViewModel(final Application application) {
        super(application);
    }

    /**
     * The local device (device id 1). Without an active observer the LiveData does not follow the
     * table, so its value is then read from the database at once; so is a value not loaded yet.
     */
    public static LiveData<DeviceInfo> initAndGetDeviceInfo(Repository repository) {
        MediatorLiveData<DeviceInfo> localDevice = repository.getLocalDeviceInfo();
        if (localDevice.getValue() == null || !localDevice.hasActiveObservers()) {
            DeviceInfo deviceInfo = repository.loadLocalDeviceInfo();
            if (deviceInfo != null) {
                localDevice.setValue(deviceInfo);
            }
        }
        return localDevice;
    }

    public static LiveData<DeviceInfo> getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }

    public static void saveDeviceInfo(DeviceInfo deviceInfo, Repository repository) {
        new SaveDeviceInfoTask(repository, new MutableLiveData<>()).execute(deviceInfo);
    }

    /**
     * Empties the table and stores the given device as its only row.
     */
    public static void replaceDeviceInfo(Repository repository, DeviceInfo deviceInfo) {
        repository.deleteAllDeviceInfo();
        deviceInfo.setDbId(repository.insertDeviceInfo(deviceInfo));
    }

    public static DeviceInfo searchDeviceInfo(Repository repository, String number) {
        return repository.getDeviceInfo(number, 0);
    }

    protected AppSettings getSettings() {
        return ((Core) ((BaseApplication) getApplication()).getCore()).getAppSettings();
    }

    public boolean isRemoteAccessEnabled() {
        return getSettings().allowRemoteAccess;
    }

    public void updateDevice(final DeviceInfo deviceInfo) {
        getExecutor().execute(() -> getRepository().updateDeviceInfo(deviceInfo));
    }

    public void deleteDeviceInfo(final DeviceInfo deviceInfo) {
        getExecutor().execute(() -> getRepository().deleteDeviceInfo(deviceInfo));
    }
}
