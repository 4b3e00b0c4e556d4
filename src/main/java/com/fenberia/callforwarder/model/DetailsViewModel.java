/*
 * Every getter hands out the same deviceInfo LiveData, so observers see whichever of a load, a
 * save or setRemoteDeviceInfo wrote last; the hint flags go straight to the app settings, and each
 * setter saves them at once.
 */
package com.fenberia.callforwarder.model;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

/**
 * Holds the device shown in the details screen; loads and saves go through the AsyncTasks, which
 * post the result back to it.
 */
public class DetailsViewModel extends AppViewModel {

    private final MutableLiveData<DeviceInfo> deviceInfo = new MutableLiveData<>();

    public DetailsViewModel(final Application application) {
        super(application);
    }

    public LiveData<DeviceInfo> getDeviceInfo(long dbId) {
        return deviceInfo;
    }

    public void loadDeviceInfo(long dbId) {
        new LoadDeviceInfoTask(getRepository(), deviceInfo).execute(dbId);
    }

    /**
     * setValue must run on the main thread.
     */
    public void setRemoteDeviceInfo(DeviceInfo info) {
        deviceInfo.setValue(info);
    }

    public void insertOrUpdateDeviceInfo(DeviceInfo info) {
        new SaveDeviceInfoTask(getRepository(), deviceInfo).execute(info);
    }

    /**
     * Blocking exact match on call_from_number, unlike the LIKE lookup behind searchDeviceInfo;
     * call it off the main thread.
     */
    public DeviceInfo loadDeviceInfoExact(String number) {
        return getRepository().getDeviceInfoExact(number);
    }

    public boolean isFromHintShown() {
        return getSettings().hintStore.secondHint;
    }

    public void setFromHintShown(boolean shown) {
        getSettings().hintStore.secondHint = shown;
        getSettings().save();
    }

    public boolean isToHintShown() {
        return getSettings().hintStore.thirdHint;
    }

    public void setToHintShown(boolean shown) {
        getSettings().hintStore.thirdHint = shown;
        getSettings().save();
    }
}
