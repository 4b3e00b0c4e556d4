/*
 * Bridges the main screen to the repository and the shared app settings: device lookups and saves
 * go through AppViewModel's statics, while each settings change is saved at once.
 */
package com.fenberia.callforwarder.model;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.fenberia.callforwarder.core.AppSettings;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

public class MainViewModel extends AppViewModel {

    public MainViewModel(final Application application) {
        super(application);
    }

    public LiveData<DeviceInfo> getCurrentDevice() {
        return initAndGetDeviceInfo(getRepository());
    }

    /**
     * Marks the device a request was sent to, or clears it with null.
     */
    public static void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        // setValue works only on the main thread; the field is static, so every observer sees one
        // value.
        currentDeviceInfo.setValue(deviceInfo);
    }

    public DeviceInfo findDevice(String number) {
        // Uses the LIKE lookup on call_from_number.
        return searchDeviceInfo(getRepository(), number);
    }

    public void addGranted(DeviceInfo deviceInfo) {
        saveDeviceInfo(deviceInfo, getRepository());
    }

    /**
     * The granted list's toggles pick this up at its next data change, when the adapter reads the
     * flag.
     */
    public void setRemoteAccessStatus(boolean allowed) {
        AppSettings settings = getSettings();
        settings.allowRemoteAccess = allowed;
        settings.save();
    }

    public void resetHints() {
        getSettings().hintStore.resetHints();
        getSettings().save();
    }

    public boolean isFabHintShown() {
        return getSettings().hintStore.firstHint;
    }

    public void setFabHintShown(boolean shown) {
        getSettings().hintStore.firstHint = shown;
        getSettings().save();
    }
}
