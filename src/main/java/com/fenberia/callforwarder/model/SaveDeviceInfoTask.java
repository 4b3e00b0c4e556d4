/*
 * Writes one DeviceInfo to the repository in the background and publishes the saved object through
 * a MutableLiveData. saveDeviceInfo picks insert or update from the record's database id, and
 * deliverResult runs from onPostExecute, so setValue is called on the main thread.
 */
package com.fenberia.callforwarder.model;

import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import com.fenberia.baseapplib.util.Logger;

public class SaveDeviceInfoTask extends AsyncTask<CallModels.DeviceInfo, Void, CallModels.DeviceInfo> {
    private final String tag = getClass().getSimpleName();
    private Repository repository;
    private MutableLiveData<CallModels.DeviceInfo> liveData;

    @Override
    protected CallModels.DeviceInfo doInBackground(CallModels.DeviceInfo... info) {
        return saveDeviceInfo(info);
    }

    @Override
    protected void onPostExecute(CallModels.DeviceInfo info) {
        deliverResult(info);
    }

    public SaveDeviceInfoTask(Repository repository, MutableLiveData<CallModels.DeviceInfo> liveData) {
        this.repository = repository;
        this.liveData = liveData;
    }

    protected CallModels.DeviceInfo saveDeviceInfo(CallModels.DeviceInfo... info) {
        final CallModels.DeviceInfo deviceInfo = info[0];
        // A dbId of 0 marks a record that was never stored: it is inserted and the returned row id
        // is written back into the same object, so the next save of that object takes the update
        // branch.
        boolean isNew = deviceInfo.getDbId() == 0;
        if (isNew) {
            long internalId = repository.insertDeviceInfo(deviceInfo);
            deviceInfo.setDbId(internalId);
            Logger.logWarning(tag, "doInBackground - insert: " + deviceInfo.getDbId() + " ,dbId: " + internalId +
                    " ,const: " + Integer.MIN_VALUE);
        } else {
            repository.updateDeviceInfo(deviceInfo);
            Logger.logWarning(tag, "doInBackground - update: " + deviceInfo.getDbId());
        }
        // Returns the argument object itself, now carrying its id, and that object is what
        // observers of the LiveData receive.
        return deviceInfo;
    }

    protected void deliverResult(CallModels.DeviceInfo info) {
        super.onPostExecute(info);
        liveData.setValue(info);
    }
}
