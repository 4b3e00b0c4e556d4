package com.fenberia.callforwarder.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.database.Cursor;

import com.fenberia.baseapplib.model_view.BaseRepository;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import java.util.List;

/**
 * The app's data access: every call goes to DeviceInfoDao on the Room database. Reads and writes
 * here are blocking; view models run the writes the UI starts on getExecutor().
 */
public class Repository extends BaseRepository<AppDatabase> {

    /**
     * The local device (device id 1), following the table; see AppViewModel.initAndGetDeviceInfo.
     */
    private final MediatorLiveData<DeviceInfo> localDevice = new MediatorLiveData<>();

    public Repository(final Context context) {
        super(context);
        localDevice.addSource(getDao().getLocalDeviceInfo(), localDevice::setValue);
    }

    private DeviceInfoDao getDao() {
        return getDb().deviceInfoDao();
    }

    /**
     * A null number looks the device up by its dbId, any other number by the caller number.
     */
    public DeviceInfo getDeviceInfo(String number, long id) {
        if (number == null) {
            return getDao().getDeviceInfoById(id);
        }
        return getDao().getDeviceInfoLike(number);
    }

    public DeviceInfo getDeviceInfoExact(String number) {
        return getDao().getDeviceInfoEquals(number);
    }

    /**
     * Reads the local device from the table at once, without waiting for the LiveData.
     */
    public DeviceInfo loadLocalDeviceInfo() {
        Cursor cursor = getDb().query("SELECT dbId FROM device_info_table WHERE device_id = ? LIMIT 1", new Object[]{1});
        try {
            return cursor.moveToFirst() ? getDeviceInfo(null, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public MediatorLiveData<DeviceInfo> getLocalDeviceInfo() {
        return localDevice;
    }

    public LiveData<List<DeviceInfo>> getLocalDeviceList() {
        return getDao().getLocalDeviceList();
    }

    public LiveData<List<DeviceInfo>> getGrantedDeviceList() {
        return getDao().getGrantedDeviceList();
    }

    public long insertDeviceInfo(DeviceInfo info) {
        return getDao().insertDeviceInfo(info);
    }

    public void updateDeviceInfo(DeviceInfo info) {
        getDao().updateDeviceInfo(info);
    }

    public void deleteDeviceInfo(DeviceInfo info) {
        getDao().deleteDeviceInfo(info);
    }

    public void deleteAllDeviceInfo() {
        getDao().deleteAllDeviceInfo();
    }
}
