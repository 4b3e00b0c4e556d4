/*
 * Gives the list screens two Room LiveData lists, fetched once in the constructor so every
 * observer of one view model shares the same queries.
 */
package com.fenberia.callforwarder.model;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import java.util.List;

public class ListViewModel extends AppViewModel {

    private final LiveData<List<DeviceInfo>> localDeviceList;
    private final LiveData<List<DeviceInfo>> grantedDeviceList;

    public ListViewModel(final Application application) {
        super(application);
        // Local rows are device ids 1 or 2, granted rows 4 or 8.
        localDeviceList = getRepository().getLocalDeviceList();
        grantedDeviceList = getRepository().getGrantedDeviceList();
    }

    public LiveData<List<DeviceInfo>> getLocalDeviceList() {
        return localDeviceList;
    }

    public LiveData<List<DeviceInfo>> getGrantedDeviceList() {
        return grantedDeviceList;
    }
}
