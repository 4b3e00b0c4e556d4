/*
 * Loads one DeviceInfo by id off the main thread and publishes it through a MutableLiveData.
 * doInBackground hands its ids to loadDeviceInfo, and onPostExecute passes the result to
 * deliverResult, which runs on the main thread and so may call setValue.
 */
package com.fenberia.callforwarder.model;

import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

public class LoadDeviceInfoTask extends AsyncTask<Long, Void, CallModels.DeviceInfo> {
    private Repository repository;
    private MutableLiveData<CallModels.DeviceInfo> liveData;

    @Override
    protected CallModels.DeviceInfo doInBackground(Long... longs) {
        return loadDeviceInfo(longs);
    }

    @Override
    protected void onPostExecute(CallModels.DeviceInfo info) {
        deliverResult(info);
    }

    public LoadDeviceInfoTask(Repository repository, MutableLiveData<CallModels.DeviceInfo> liveData) {
        this.repository = repository;
        this.liveData = liveData;
    }

    protected CallModels.DeviceInfo loadDeviceInfo(Long... ids) {
        // Only ids[0] is read; executing with no arguments throws ArrayIndexOutOfBoundsException.
        return repository.getDeviceInfo(null, ids[0]);
    }

    protected void deliverResult(CallModels.DeviceInfo peerInfo) {
        super.onPostExecute(peerInfo);
        liveData.setValue(peerInfo);
    }
}
